package im.getsocial.airjawampa;

/** Replacement of the WAMP client's publish options; handed on to jawampa's PublishFlags by name. */
public enum PublishFlags {
    DontExcludeMe
}
