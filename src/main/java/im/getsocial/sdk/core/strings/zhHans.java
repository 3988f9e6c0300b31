/*
 * Supplies Simplified Chinese UI text by assigning inherited LanguageStrings fields in the
 * constructor, which overrides what the superclass constructor set and leaves unassigned fields
 * unchanged.
 */
package im.getsocial.sdk.core.strings;

/**
 * Simplified Chinese UI strings.
 */
public class zhHans extends LanguageStrings {
    public zhHans() {
        // Full-width punctuation such as ！ and ， follows Chinese typography, yet
        // ActivityPostPlaceholder below ends in three ASCII dots.
        ActivityAllNoActivitiesPlaceholderMessage = "快来发布第一条动态吧！";
        ActivityAllNoActivitiesPlaceholderTitle = "暂无动态";
        ActivityPostPlaceholder = "说点什么...";
        ActivityTitle = "动态";
        ChoosePhoto = "选择照片";
        ConnectionLostMessage = "请检查网络连接后重试。";
        ConnectionLostTitle = "连接已断开";
        ErrorAlertMessage = "出错了，请重试。";
        ErrorAlertMessageTitle = "错误";
        ForgotPasswordDirections = "请输入您账户的电子邮件地址，我们将向您发送重置密码的链接。";
        ForgotPasswordTitle = "忘记密码";
        GroupChatCreateNoFollowingsAlertMessage = "您需要先关注他人才能发起群聊。";
        InviteFriends = "邀请好友";
        LogInEmailPlaceholder = "电子邮件";
        NoInternetConnection = "无网络连接";
        OkButton = "确定";
        PresenceOffline = "离线";
        PresenceOnline = "在线";
        // The pull and release strings pair up: pull down then release to refresh, and pull up
        // then release to load more.
        PullDownToRefresh = "下拉刷新";
        PullUpToLoadMore = "上拉加载更多";
        ReleaseToLoadMore = "松开加载更多";
        ReleaseToRefresh = "松开刷新";
        RememberPasswordConfirmationDirections = "我们已向您发送一封邮件，其中包含重置密码的说明。";
        RememberPasswordEmailEmptyErrorMessage = "请输入您的电子邮件地址。";
        RememberPasswordEmailInvalidCredentialsErrorMessage = "找不到使用此电子邮件地址的账户。";
        RememberPasswordEmailInvalidErrorMessage = "请输入有效的电子邮件地址。";
        SendButton = "发送";
    }
}
