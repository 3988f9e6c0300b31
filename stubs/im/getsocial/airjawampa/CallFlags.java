package im.getsocial.airjawampa;

/** Replacement of the WAMP client's call options; handed on to jawampa's CallFlags by name. */
public enum CallFlags {
    DiscloseMe
}
