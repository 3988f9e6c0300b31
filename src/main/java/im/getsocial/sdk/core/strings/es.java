/*
 * Spanish table: the constructor assigns a literal to every inherited field, and the class carries
 * no other members or state.
 */
package im.getsocial.sdk.core.strings;

/**
 * Spanish UI strings.
 */
public class es extends LanguageStrings {
    /**
     * After the implicit super() leaves all 27 fields null, each line sets one in declaration
     * order; dropping a line leaves that message null instead of falling back to English.
     */
    public es() {
        // The inverted ¡ and ¿ and the accented vowels are stored in the literals themselves, so
        // the source encoding at compile time must match the file.
        ActivityAllNoActivitiesPlaceholderMessage = "¡Sé el primero en publicar algo!";
        ActivityAllNoActivitiesPlaceholderTitle = "Todavía no hay actividad";
        ActivityPostPlaceholder = "Escribe algo...";
        ActivityTitle = "Actividad";
        ChoosePhoto = "Elegir una foto";
        ConnectionLostMessage = "Comprueba tu conexión a internet e inténtalo de nuevo.";
        ConnectionLostTitle = "Se perdió la conexión";
        ErrorAlertMessage = "Algo salió mal. Inténtalo de nuevo.";
        // Error has the same spelling as the English value but is a separate copy; OkButton, by
        // contrast, is not OK here.
        ErrorAlertMessageTitle = "Error";
        ForgotPasswordDirections = "Introduce la dirección de correo electrónico de tu cuenta y te enviaremos un enlace para restablecer tu contraseña.";
        ForgotPasswordTitle = "¿Olvidaste tu contraseña?";
        GroupChatCreateNoFollowingsAlertMessage = "Debes seguir a alguien antes de poder iniciar un chat de grupo.";
        InviteFriends = "Invitar a amigos";
        LogInEmailPlaceholder = "Correo electrónico";
        NoInternetConnection = "Sin conexión a internet";
        OkButton = "Aceptar";
        PresenceOffline = "Desconectado";
        PresenceOnline = "Conectado";
        PullDownToRefresh = "Desliza hacia abajo para actualizar";
        PullUpToLoadMore = "Desliza hacia arriba para cargar más";
        ReleaseToLoadMore = "Suelta para cargar más";
        ReleaseToRefresh = "Suelta para actualizar";
        RememberPasswordConfirmationDirections = "Te hemos enviado un correo electrónico con instrucciones para restablecer tu contraseña.";
        RememberPasswordEmailEmptyErrorMessage = "Introduce tu dirección de correo electrónico.";
        RememberPasswordEmailInvalidCredentialsErrorMessage = "No hemos encontrado ninguna cuenta con esta dirección de correo electrónico.";
        RememberPasswordEmailInvalidErrorMessage = "Introduce una dirección de correo electrónico válida.";
        SendButton = "Enviar";
    }
}
