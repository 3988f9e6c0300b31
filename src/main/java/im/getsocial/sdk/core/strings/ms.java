/*
 * Malay table whose constructor writes a Malay literal to every inherited field; the class has no
 * other members or state.
 */
package im.getsocial.sdk.core.strings;

/**
 * Malay UI strings.
 */
public class ms extends LanguageStrings {
    /**
     * Each of the 27 assignments sets one field, in declaration order, once; nothing falls back to
     * another table, so an omitted field stays null.
     */
    public ms() {
        ActivityAllNoActivitiesPlaceholderMessage = "Jadilah yang pertama menyiarkan sesuatu!";
        ActivityAllNoActivitiesPlaceholderTitle = "Belum ada aktiviti";
        // Tulis sesuatu... and Pilih foto equal the Indonesian literals, but each class holds its
        // own copy, so a change in id does not reach this table.
        ActivityPostPlaceholder = "Tulis sesuatu...";
        ActivityTitle = "Aktiviti";
        ChoosePhoto = "Pilih foto";
        ConnectionLostMessage = "Semak sambungan Internet anda dan cuba lagi.";
        ConnectionLostTitle = "Sambungan terputus";
        ErrorAlertMessage = "Berlaku ralat. Sila cuba lagi.";
        ErrorAlertMessageTitle = "Ralat";
        ForgotPasswordDirections = "Masukkan alamat e-mel akaun anda dan kami akan menghantar pautan untuk menetapkan semula kata laluan anda.";
        ForgotPasswordTitle = "Lupa kata laluan";
        GroupChatCreateNoFollowingsAlertMessage = "Anda perlu mengikuti seseorang sebelum boleh memulakan sembang kumpulan.";
        InviteFriends = "Jemput rakan";
        LogInEmailPlaceholder = "E-mel";
        NoInternetConnection = "Tiada sambungan Internet";
        // OK is the English text stored as a separate literal.
        OkButton = "OK";
        PresenceOffline = "Luar talian";
        PresenceOnline = "Dalam talian";
        PullDownToRefresh = "Tarik ke bawah untuk muat semula";
        PullUpToLoadMore = "Tarik ke atas untuk memuatkan lagi";
        ReleaseToLoadMore = "Lepaskan untuk memuatkan lagi";
        ReleaseToRefresh = "Lepaskan untuk muat semula";
        RememberPasswordConfirmationDirections = "Kami telah menghantar e-mel berisi arahan untuk menetapkan semula kata laluan anda.";
        RememberPasswordEmailEmptyErrorMessage = "Sila masukkan alamat e-mel anda.";
        RememberPasswordEmailInvalidCredentialsErrorMessage = "Tiada akaun ditemui dengan alamat e-mel ini.";
        RememberPasswordEmailInvalidErrorMessage = "Sila masukkan alamat e-mel yang sah.";
        SendButton = "Hantar";
    }
}
