package org.calnolin.scan.application.models;

/**
 * The rating prompt: how it was opened and what the user chose.
 */
public class PromptRating {
    public enum Type {
        AUTO,
        MANUAL
    }

    public enum Action {
        NOW,
        CANCEL
    }
}
