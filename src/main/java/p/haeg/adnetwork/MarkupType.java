/*
 * The three kinds of markup an ad's payload can be classified as.
 */
package p.haeg.adnetwork;

public enum MarkupType {
    TAG,

    HTML,

    CONTENT;
}
