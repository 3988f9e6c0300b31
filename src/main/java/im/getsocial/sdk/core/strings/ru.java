/*
 * Russian table: a constructor that writes a Cyrillic literal to every LanguageStrings field, and
 * nothing more.
 */
package im.getsocial.sdk.core.strings;

/**
 * Russian UI strings.
 */
public class ru extends LanguageStrings {
    /**
     * After the implicit super() leaves the 27 fields null, each line assigns one field in
     * declaration order; a missing line leaves that message null.
     */
    public ru() {
        // The Cyrillic in these literals requires compiling the file in the encoding it is saved
        // with.
        ActivityAllNoActivitiesPlaceholderMessage = "Опубликуйте что-нибудь первым!";
        ActivityAllNoActivitiesPlaceholderTitle = "Пока нет активности";
        ActivityPostPlaceholder = "Напишите что-нибудь...";
        ActivityTitle = "Активность";
        ChoosePhoto = "Выберите фото";
        ConnectionLostMessage = "Проверьте подключение к интернету и повторите попытку.";
        ConnectionLostTitle = "Соединение потеряно";
        ErrorAlertMessage = "Что-то пошло не так. Повторите попытку.";
        ErrorAlertMessageTitle = "Ошибка";
        ForgotPasswordDirections = "Введите адрес электронной почты вашего аккаунта, и мы отправим вам ссылку для сброса пароля.";
        // ForgotPasswordTitle is a question here, while the English title is not.
        ForgotPasswordTitle = "Забыли пароль?";
        GroupChatCreateNoFollowingsAlertMessage = "Чтобы начать групповой чат, подпишитесь хотя бы на одного пользователя.";
        InviteFriends = "Пригласить друзей";
        // LogInEmailPlaceholder is an abbreviation with a period inside the literal.
        LogInEmailPlaceholder = "Эл. почта";
        NoInternetConnection = "Нет подключения к интернету";
        OkButton = "ОК";
        PresenceOffline = "Не в сети";
        PresenceOnline = "В сети";
        PullDownToRefresh = "Потяните вниз, чтобы обновить";
        PullUpToLoadMore = "Потяните вверх, чтобы загрузить ещё";
        ReleaseToLoadMore = "Отпустите, чтобы загрузить ещё";
        ReleaseToRefresh = "Отпустите, чтобы обновить";
        RememberPasswordConfirmationDirections = "Мы отправили вам письмо с инструкциями по сбросу пароля.";
        RememberPasswordEmailEmptyErrorMessage = "Введите адрес электронной почты.";
        RememberPasswordEmailInvalidCredentialsErrorMessage = "Аккаунт с таким адресом электронной почты не найден.";
        RememberPasswordEmailInvalidErrorMessage = "Введите действительный адрес электронной почты.";
        SendButton = "Отправить";
    }
}
