/*
 * Indonesian table: one literal per inherited message, set in the constructor, with no further
 * members or state.
 */
package im.getsocial.sdk.core.strings;

/**
 * Indonesian UI strings.
 */
public class id extends LanguageStrings {
    /**
     * The implicit super() leaves the 27 fields null and these assignments fill them in
     * declaration order; no line here reads from another table, so a removed line leaves that
     * field null.
     */
    public id() {
        ActivityAllNoActivitiesPlaceholderMessage = "Jadilah yang pertama memposting sesuatu!";
        ActivityAllNoActivitiesPlaceholderTitle = "Belum ada aktivitas";
        // Tulis sesuatu... and Pilih foto are the same as in ms, yet each class keeps its own
        // literal, so editing one does not update the other.
        ActivityPostPlaceholder = "Tulis sesuatu...";
        ActivityTitle = "Aktivitas";
        ChoosePhoto = "Pilih foto";
        ConnectionLostMessage = "Periksa koneksi internet Anda, lalu coba lagi.";
        ConnectionLostTitle = "Koneksi terputus";
        ErrorAlertMessage = "Terjadi kesalahan. Silakan coba lagi.";
        ErrorAlertMessageTitle = "Kesalahan";
        ForgotPasswordDirections = "Masukkan alamat email akun Anda dan kami akan mengirimkan tautan untuk mengatur ulang kata sandi Anda.";
        ForgotPasswordTitle = "Lupa kata sandi";
        GroupChatCreateNoFollowingsAlertMessage = "Anda harus mengikuti seseorang sebelum dapat memulai obrolan grup.";
        InviteFriends = "Undang teman";
        LogInEmailPlaceholder = "Email";
        NoInternetConnection = "Tidak ada koneksi internet";
        // OK, Offline and Online match the English strings as separate copies.
        OkButton = "OK";
        PresenceOffline = "Offline";
        PresenceOnline = "Online";
        PullDownToRefresh = "Tarik ke bawah untuk memuat ulang";
        PullUpToLoadMore = "Tarik ke atas untuk memuat lebih banyak";
        ReleaseToLoadMore = "Lepaskan untuk memuat lebih banyak";
        ReleaseToRefresh = "Lepaskan untuk memuat ulang";
        RememberPasswordConfirmationDirections = "Kami telah mengirimkan email berisi petunjuk untuk mengatur ulang kata sandi Anda.";
        RememberPasswordEmailEmptyErrorMessage = "Masukkan alamat email Anda.";
        RememberPasswordEmailInvalidCredentialsErrorMessage = "Tidak ditemukan akun dengan alamat email ini.";
        RememberPasswordEmailInvalidErrorMessage = "Masukkan alamat email yang valid.";
        SendButton = "Kirim";
    }
}
