/*
 * An immutable pair of strings holding the title and message an error shows.
 */
package im.getsocial.sdk.core.error;

/**
 * The title and message shown for an error.
 */
class Feedback {

    final String title;
    final String message;

    Feedback(String title, String message) {
        this.title = title;
        this.message = message;
    }
}
