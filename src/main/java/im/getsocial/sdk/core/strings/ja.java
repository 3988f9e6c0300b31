/*
 * Japanese table that sets every inherited message to a Japanese literal in its constructor and
 * declares nothing else.
 */
package im.getsocial.sdk.core.strings;

/**
 * Japanese UI strings.
 */
public class ja extends LanguageStrings {
    /**
     * All 27 fields are assigned once, in declaration order; a line removed here leaves that field
     * null.
     */
    public ja() {
        // The literals are kana and kanji, so the file must be compiled with its own encoding, and
        // the ! in this first text is the full-width form.
        ActivityAllNoActivitiesPlaceholderMessage = "最初の投稿をしてみましょう！";
        ActivityAllNoActivitiesPlaceholderTitle = "まだアクティビティはありません";
        ActivityPostPlaceholder = "メッセージを入力...";
        ActivityTitle = "アクティビティ";
        ChoosePhoto = "写真を選択";
        ConnectionLostMessage = "インターネット接続を確認して、もう一度お試しください。";
        ConnectionLostTitle = "接続が切れました";
        ErrorAlertMessage = "エラーが発生しました。もう一度お試しください。";
        ErrorAlertMessageTitle = "エラー";
        ForgotPasswordDirections = "アカウントのメールアドレスを入力してください。パスワードを再設定するためのリンクをお送りします。";
        ForgotPasswordTitle = "パスワードを忘れた場合";
        GroupChatCreateNoFollowingsAlertMessage = "グループチャットを始めるには、まず誰かをフォローしてください。";
        InviteFriends = "友達を招待";
        LogInEmailPlaceholder = "メールアドレス";
        NoInternetConnection = "インターネットに接続されていません";
        // OkButton keeps the Latin OK, the same text as in English.
        OkButton = "OK";
        PresenceOffline = "オフライン";
        PresenceOnline = "オンライン";
        PullDownToRefresh = "引き下げて更新";
        PullUpToLoadMore = "引き上げてさらに読み込む";
        ReleaseToLoadMore = "離してさらに読み込む";
        ReleaseToRefresh = "離して更新";
        RememberPasswordConfirmationDirections = "パスワードの再設定手順を記載したメールをお送りしました。";
        RememberPasswordEmailEmptyErrorMessage = "メールアドレスを入力してください。";
        RememberPasswordEmailInvalidCredentialsErrorMessage = "このメールアドレスのアカウントは見つかりませんでした。";
        RememberPasswordEmailInvalidErrorMessage = "有効なメールアドレスを入力してください。";
        SendButton = "送信";
    }
}
