/*
 * Fills the fields inherited from LanguageStrings with Turkish UI text in the constructor. That
 * runs after the superclass constructor, so these values win, and any field not assigned keeps the
 * superclass value.
 */
package im.getsocial.sdk.core.strings;

/**
 * Turkish UI strings.
 */
public class tr extends LanguageStrings {
    public tr() {
        // The literals hold non-ASCII letters such as İ, ş and ğ, so the source must be compiled
        // with the encoding it is saved in, or the text shows garbled.
        ActivityAllNoActivitiesPlaceholderMessage = "Bir şey paylaşan ilk kişi sen ol!";
        ActivityAllNoActivitiesPlaceholderTitle = "Henüz etkinlik yok";
        ActivityPostPlaceholder = "Bir şeyler yaz...";
        ActivityTitle = "Etkinlik";
        ChoosePhoto = "Fotoğraf seç";
        ConnectionLostMessage = "İnternet bağlantını kontrol edip tekrar dene.";
        ConnectionLostTitle = "Bağlantı kesildi";
        ErrorAlertMessage = "Bir şeyler ters gitti. Lütfen tekrar dene.";
        ErrorAlertMessageTitle = "Hata";
        ForgotPasswordDirections = "Hesabının e-posta adresini gir, şifreni sıfırlaman için sana bir bağlantı gönderelim.";
        ForgotPasswordTitle = "Şifremi unuttum";
        // States the precondition for a group chat: the user must follow someone first.
        GroupChatCreateNoFollowingsAlertMessage = "Grup sohbeti başlatabilmek için önce birini takip etmelisin.";
        InviteFriends = "Arkadaşlarını davet et";
        LogInEmailPlaceholder = "E-posta";
        NoInternetConnection = "İnternet bağlantısı yok";
        // Unlike the Swedish and Tagalog classes, the OK button here is a Turkish word, not "OK".
        OkButton = "Tamam";
        PresenceOffline = "Çevrimdışı";
        PresenceOnline = "Çevrimiçi";
        PullDownToRefresh = "Yenilemek için aşağı çek";
        PullUpToLoadMore = "Daha fazla yüklemek için yukarı çek";
        ReleaseToLoadMore = "Daha fazla yüklemek için bırak";
        ReleaseToRefresh = "Yenilemek için bırak";
        RememberPasswordConfirmationDirections = "Şifreni sıfırlama talimatlarını içeren bir e-posta gönderdik.";
        RememberPasswordEmailEmptyErrorMessage = "Lütfen e-posta adresini gir.";
        RememberPasswordEmailInvalidCredentialsErrorMessage = "Bu e-posta adresine ait bir hesap bulunamadı.";
        RememberPasswordEmailInvalidErrorMessage = "Lütfen geçerli bir e-posta adresi gir.";
        SendButton = "Gönder";
    }
}
