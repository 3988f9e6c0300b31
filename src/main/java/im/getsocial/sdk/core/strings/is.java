/*
 * Icelandic table whose constructor gives every LanguageStrings field an Icelandic literal; it
 * declares nothing of its own and keeps no state beyond the inherited public fields.
 */
package im.getsocial.sdk.core.strings;

/**
 * Icelandic UI strings.
 */
public class is extends LanguageStrings {
    /**
     * Each of the 27 inherited fields is assigned exactly once, in declaration order; a field
     * missing from this list would remain null.
     */
    public is() {
        // Letters such as ð, þ and æ live in the literals, so the compiler must read the file in
        // the encoding it was saved with.
        ActivityAllNoActivitiesPlaceholderMessage = "Byrjaðu á því að birta eitthvað!";
        ActivityAllNoActivitiesPlaceholderTitle = "Engin virkni enn";
        ActivityPostPlaceholder = "Skrifaðu eitthvað...";
        ActivityTitle = "Virkni";
        ChoosePhoto = "Veldu mynd";
        ConnectionLostMessage = "Athugaðu nettenginguna og reyndu aftur.";
        ConnectionLostTitle = "Tengingin rofnaði";
        ErrorAlertMessage = "Eitthvað fór úrskeiðis. Reyndu aftur.";
        ErrorAlertMessageTitle = "Villa";
        ForgotPasswordDirections = "Sláðu inn netfang reikningsins þíns og við sendum þér tengil til að endurstilla lykilorðið.";
        ForgotPasswordTitle = "Gleymt lykilorð";
        GroupChatCreateNoFollowingsAlertMessage = "Þú þarft að fylgja einhverjum áður en þú getur hafið hópspjall.";
        InviteFriends = "Bjóða vinum";
        LogInEmailPlaceholder = "Netfang";
        NoInternetConnection = "Engin nettenging";
        // OkButton is Í lagi here rather than the OK most other tables use.
        OkButton = "Í lagi";
        PresenceOffline = "Ekki á netinu";
        PresenceOnline = "Á netinu";
        PullDownToRefresh = "Dragðu niður til að uppfæra";
        PullUpToLoadMore = "Dragðu upp til að hlaða meira";
        ReleaseToLoadMore = "Slepptu til að hlaða meira";
        ReleaseToRefresh = "Slepptu til að uppfæra";
        RememberPasswordConfirmationDirections = "Við höfum sent þér tölvupóst með leiðbeiningum um hvernig þú endurstillir lykilorðið.";
        RememberPasswordEmailEmptyErrorMessage = "Sláðu inn netfangið þitt.";
        RememberPasswordEmailInvalidCredentialsErrorMessage = "Enginn reikningur fannst með þessu netfangi.";
        RememberPasswordEmailInvalidErrorMessage = "Sláðu inn gilt netfang.";
        SendButton = "Senda";
    }
}
