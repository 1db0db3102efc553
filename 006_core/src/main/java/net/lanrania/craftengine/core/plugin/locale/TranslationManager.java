package net.lanrania.craftengine.core.plugin.locale;

import java.util.logging.Logger;

/**
 * Logs messages by their translation key.
 */
public final class TranslationManager {
    private static final TranslationManager INSTANCE = new TranslationManager();
    private final Logger logger = Logger.getLogger("craftengine");

    private TranslationManager() {
    }

    public static TranslationManager instance() {
        return INSTANCE;
    }

    /**
     * Logs a warning: the key, then its arguments.
     */
    public void log(String key, String... args) {
        logger.warning(key + " " + String.join(" ", args));
    }
}
