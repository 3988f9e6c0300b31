/*
 * Korean table: one Hangul literal per LanguageStrings field, written by the constructor, with no
 * other members.
 */
package im.getsocial.sdk.core.strings;

/**
 * Korean UI strings.
 */
public class ko extends LanguageStrings {
    /**
     * The implicit super() leaves the 27 fields null and these lines set each once in declaration
     * order; an omitted line leaves its message null.
     */
    public ko() {
        // The Hangul in these literals requires compiling the file with the encoding it is saved
        // in.
        ActivityAllNoActivitiesPlaceholderMessage = "첫 번째로 글을 올려 보세요!";
        ActivityAllNoActivitiesPlaceholderTitle = "아직 활동이 없습니다";
        ActivityPostPlaceholder = "무언가를 작성하세요...";
        ActivityTitle = "활동";
        ChoosePhoto = "사진 선택";
        ConnectionLostMessage = "인터넷 연결을 확인하고 다시 시도하세요.";
        ConnectionLostTitle = "연결이 끊어졌습니다";
        ErrorAlertMessage = "문제가 발생했습니다. 다시 시도하세요.";
        ErrorAlertMessageTitle = "오류";
        ForgotPasswordDirections = "계정의 이메일 주소를 입력하시면 비밀번호 재설정 링크를 보내 드립니다.";
        ForgotPasswordTitle = "비밀번호 찾기";
        GroupChatCreateNoFollowingsAlertMessage = "그룹 채팅을 시작하려면 먼저 다른 사람을 팔로우해야 합니다.";
        InviteFriends = "친구 초대";
        LogInEmailPlaceholder = "이메일";
        NoInternetConnection = "인터넷에 연결되어 있지 않습니다";
        // OkButton here is a Korean word, not the Latin OK most tables use.
        OkButton = "확인";
        PresenceOffline = "오프라인";
        PresenceOnline = "온라인";
        PullDownToRefresh = "아래로 당겨서 새로고침";
        PullUpToLoadMore = "위로 당겨서 더 보기";
        ReleaseToLoadMore = "놓아서 더 보기";
        ReleaseToRefresh = "놓아서 새로고침";
        RememberPasswordConfirmationDirections = "비밀번호 재설정 방법을 담은 이메일을 보냈습니다.";
        RememberPasswordEmailEmptyErrorMessage = "이메일 주소를 입력하세요.";
        RememberPasswordEmailInvalidCredentialsErrorMessage = "이 이메일 주소로 등록된 계정을 찾을 수 없습니다.";
        RememberPasswordEmailInvalidErrorMessage = "올바른 이메일 주소를 입력하세요.";
        SendButton = "보내기";
    }
}
