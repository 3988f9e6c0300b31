/*
 * Supplies Traditional Chinese UI text: the constructor overwrites the inherited LanguageStrings
 * fields after the superclass constructor runs, and fields not named here keep the value it gave
 * them.
 */
package im.getsocial.sdk.core.strings;

/**
 * Traditional Chinese UI strings.
 */
public class zhHant extends LanguageStrings {
    public zhHant() {
        // Each key here is also set in zhHans, but the wording differs beyond the script, for
        // example 帳號 for account where zhHans has 账户.
        ActivityAllNoActivitiesPlaceholderMessage = "快來發佈第一則動態吧！";
        ActivityAllNoActivitiesPlaceholderTitle = "尚無動態";
        ActivityPostPlaceholder = "說點什麼...";
        ActivityTitle = "動態";
        ChoosePhoto = "選擇相片";
        ConnectionLostMessage = "請檢查網路連線後再試一次。";
        ConnectionLostTitle = "連線中斷";
        ErrorAlertMessage = "發生錯誤，請再試一次。";
        ErrorAlertMessageTitle = "錯誤";
        ForgotPasswordDirections = "請輸入您帳號的電子郵件地址，我們會寄送重設密碼的連結給您。";
        ForgotPasswordTitle = "忘記密碼";
        GroupChatCreateNoFollowingsAlertMessage = "您必須先追蹤其他人才能發起群組聊天。";
        InviteFriends = "邀請朋友";
        LogInEmailPlaceholder = "電子郵件";
        NoInternetConnection = "沒有網路連線";
        // OK is 確定 here as in zhHans, while Swedish and Tagalog keep the English word.
        OkButton = "確定";
        PresenceOffline = "離線";
        PresenceOnline = "線上";
        PullDownToRefresh = "下拉以重新整理";
        PullUpToLoadMore = "上拉以載入更多";
        ReleaseToLoadMore = "放開以載入更多";
        ReleaseToRefresh = "放開以重新整理";
        RememberPasswordConfirmationDirections = "我們已寄送一封電子郵件給您，內含重設密碼的說明。";
        RememberPasswordEmailEmptyErrorMessage = "請輸入您的電子郵件地址。";
        RememberPasswordEmailInvalidCredentialsErrorMessage = "找不到使用此電子郵件地址的帳號。";
        RememberPasswordEmailInvalidErrorMessage = "請輸入有效的電子郵件地址。";
        SendButton = "傳送";
    }
}
