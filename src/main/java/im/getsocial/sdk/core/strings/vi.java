/*
 * Gives the SDK's UI its Vietnamese text by assigning the string fields inherited from
 * LanguageStrings. These assignments run after the superclass constructor, so they override its
 * values, and unassigned fields keep them.
 */
package im.getsocial.sdk.core.strings;

/**
 * Vietnamese UI strings.
 */
public class vi extends LanguageStrings {
    public vi() {
        // This message and the title below form the empty-feed notice: there is no activity yet,
        // and the user is invited to post first.
        ActivityAllNoActivitiesPlaceholderMessage = "Hãy là người đầu tiên đăng bài!";
        ActivityAllNoActivitiesPlaceholderTitle = "Chưa có hoạt động nào";
        ActivityPostPlaceholder = "Viết gì đó...";
        ActivityTitle = "Hoạt động";
        ChoosePhoto = "Chọn ảnh";
        ConnectionLostMessage = "Hãy kiểm tra kết nối Internet và thử lại.";
        ConnectionLostTitle = "Mất kết nối";
        ErrorAlertMessage = "Đã xảy ra lỗi. Vui lòng thử lại.";
        ErrorAlertMessageTitle = "Lỗi";
        ForgotPasswordDirections = "Nhập địa chỉ email của tài khoản, chúng tôi sẽ gửi cho bạn liên kết để đặt lại mật khẩu.";
        ForgotPasswordTitle = "Quên mật khẩu";
        GroupChatCreateNoFollowingsAlertMessage = "Bạn cần theo dõi ai đó trước khi có thể bắt đầu trò chuyện nhóm.";
        InviteFriends = "Mời bạn bè";
        // The email placeholder and OkButton keep the English words, while the presence labels are
        // translated.
        LogInEmailPlaceholder = "Email";
        NoInternetConnection = "Không có kết nối Internet";
        OkButton = "OK";
        PresenceOffline = "Ngoại tuyến";
        PresenceOnline = "Trực tuyến";
        PullDownToRefresh = "Kéo xuống để làm mới";
        PullUpToLoadMore = "Kéo lên để tải thêm";
        ReleaseToLoadMore = "Thả ra để tải thêm";
        ReleaseToRefresh = "Thả ra để làm mới";
        // Confirms that the reset mail was sent; the three messages below tell apart an empty
        // field, a malformed address and an address with no account.
        RememberPasswordConfirmationDirections = "Chúng tôi đã gửi cho bạn email hướng dẫn đặt lại mật khẩu.";
        RememberPasswordEmailEmptyErrorMessage = "Vui lòng nhập địa chỉ email của bạn.";
        RememberPasswordEmailInvalidCredentialsErrorMessage = "Không tìm thấy tài khoản nào với địa chỉ email này.";
        RememberPasswordEmailInvalidErrorMessage = "Vui lòng nhập địa chỉ email hợp lệ.";
        SendButton = "Gửi";
    }
}
