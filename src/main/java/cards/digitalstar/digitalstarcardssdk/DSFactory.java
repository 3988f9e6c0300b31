/*
 * One static call returns whatever DSManager.getDSCards gives, without creating anything itself.
 */
package cards.digitalstar.digitalstarcardssdk;

/**
 * Public way in to the SDK: DSManager, the singleton behind DSCards, is package-private.
 */
public class DSFactory
{
    public static DSCards getDSCards()
    {
        return DSManager.getDSCards();
    }
}
