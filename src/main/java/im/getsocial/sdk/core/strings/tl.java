/*
 * Holds the Tagalog text for the SDK's UI, which the constructor writes into the fields inherited
 * from LanguageStrings. Java runs the superclass constructor first, so every value here overrides
 * the one it set, and fields left out keep theirs.
 */
package im.getsocial.sdk.core.strings;

/**
 * Tagalog UI strings.
 */
public class tl extends LanguageStrings {
    public tl() {
        ActivityAllNoActivitiesPlaceholderMessage = "Maging una sa pag-post ng kahit ano!";
        ActivityAllNoActivitiesPlaceholderTitle = "Wala pang aktibidad";
        ActivityPostPlaceholder = "Sumulat ng kahit ano...";
        ActivityTitle = "Aktibidad";
        ChoosePhoto = "Pumili ng larawan";
        ConnectionLostMessage = "Tingnan ang iyong koneksyon sa internet at subukang muli.";
        ConnectionLostTitle = "Nawala ang koneksyon";
        // ErrorAlertMessageTitle and ErrorAlertMessage make up the generic error alert, while the
        // ConnectionLost pair above words the alert for a dropped connection.
        ErrorAlertMessage = "May nangyaring mali. Pakisubukang muli.";
        ErrorAlertMessageTitle = "Error";
        ForgotPasswordDirections = "Ilagay ang email address ng iyong account at magpapadala kami ng link para i-reset ang iyong password.";
        ForgotPasswordTitle = "Nakalimutan ang password";
        GroupChatCreateNoFollowingsAlertMessage = "Kailangan mo munang mag-follow ng isang tao bago ka makapagsimula ng group chat.";
        InviteFriends = "Mag-imbita ng mga kaibigan";
        // This value, OkButton and both presence labels stay as the English words.
        LogInEmailPlaceholder = "Email";
        NoInternetConnection = "Walang koneksyon sa internet";
        OkButton = "OK";
        PresenceOffline = "Offline";
        PresenceOnline = "Online";
        // The pull and release strings form two pairs: pull down then release to refresh, and pull
        // up then release to load more.
        PullDownToRefresh = "Hilahin pababa para i-refresh";
        PullUpToLoadMore = "Hilahin pataas para mag-load ng higit pa";
        ReleaseToLoadMore = "Bitawan para mag-load ng higit pa";
        ReleaseToRefresh = "Bitawan para i-refresh";
        RememberPasswordConfirmationDirections = "Pinadalhan ka namin ng email na may mga tagubilin para i-reset ang iyong password.";
        RememberPasswordEmailEmptyErrorMessage = "Pakilagay ang iyong email address.";
        RememberPasswordEmailInvalidCredentialsErrorMessage = "Walang nahanap na account na may ganitong email address.";
        RememberPasswordEmailInvalidErrorMessage = "Pakilagay ang isang wastong email address.";
        SendButton = "Ipadala";
    }
}
