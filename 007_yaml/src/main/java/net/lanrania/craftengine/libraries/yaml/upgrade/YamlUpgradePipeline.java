/*
 * Decides from a stored version number whether a loaded file is stale, and builds the upgraded
 * document on top of the defaults. needsUpgrade reads only the local version. upgrade merges user
 * values into the defaults, copies whole subtrees listed in keysToUse, then stamps the target
 * version. The defaults document is changed in place and returned, so each upgrade needs its own
 * defaults instance.
 */
package net.lanrania.craftengine.libraries.yaml.upgrade;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

import net.lanrania.craftengine.libraries.yaml.YamlDocument;
import net.lanrania.craftengine.libraries.yaml.node.ScalarNode;
import net.lanrania.craftengine.libraries.yaml.node.SectionNode;
import net.lanrania.craftengine.libraries.yaml.node.YamlNode;
import net.lanrania.craftengine.libraries.yaml.route.Route;

/**
 * Brings a local file up to the defaults' version: the version is kept at versionRoute, and a
 * document whose version there is lower than targetVersion (or missing) is upgraded.
 */
public class YamlUpgradePipeline {
    private final Route versionRoute;
    private final int targetVersion;

    public YamlUpgradePipeline(Route versionRoute, int targetVersion) {
        this.versionRoute = versionRoute;
        this.targetVersion = targetVersion;
    }

    public void writeTargetVersion(YamlDocument document) {
        // The parent of the version route must resolve to a section, or nothing is written. A
        // missing version key is added; for route version it ends up after the root's other keys.
        if (document.getNodeOrNull(versionRoute.parent()) instanceof SectionNode section) {
            section.set(versionRoute.getLastRouteElement().key(), targetVersion);
        }
    }

    public boolean needsUpgrade(YamlDocument local, YamlDocument defaults) {
        // A missing or non-scalar version counts as stale, and so does any value below the target.
        // Version 2 with target 2 is current.
        return !(local.getNodeOrNull(versionRoute) instanceof ScalarNode version) || version.getInt() < targetVersion;
    }

    /**
     * The defaults' keys, order and comments with the user's values in them; the routes in
     * keysToUse take the local content whole, and the version is set to the target.
     */
    public YamlDocument upgrade(YamlDocument local, YamlDocument defaults, Collection<Route> keysToUse) {
        // The merge runs first so that keysToUse then overrides what it produced. For example,
        // merged items holding the default sword are replaced whole by the local items holding
        // axe.
        merge(local, defaults);
        for (Route route : keysToUse) {
            YamlNode<?> localNode = local.getNodeOrNull(route);
            // Skipped when the route is missing locally or its parent in defaults is not a
            // section, so a sequence item cannot be taken this way.
            if (localNode != null && defaults.getNodeOrNull(route.parent()) instanceof SectionNode section) {
                section.set(route.getLastRouteElement().key(), localNode);
            }
        }
        writeTargetVersion(defaults);
        return defaults;
    }

    private static void merge(SectionNode local, SectionNode defaults) {
        // Iterates over a copy of the entries because set may change the defaults map during the
        // loop.
        for (Map.Entry<Object, YamlNode<?>> entry : new ArrayList<>(defaults.mutableValue().entrySet())) {
            YamlNode<?> localNode = local.mutableValue().get(entry.getKey());
            // Only keys present in defaults survive. Local-only keys are dropped, and default-only
            // keys keep their default. Where both sides are sections the walk recurses, so newly
            // added nested defaults still appear.
            if (localNode instanceof SectionNode localSection && entry.getValue() instanceof SectionNode defaultSection) {
                merge(localSection, defaultSection);
            } else if (localNode != null) {
                defaults.set(entry.getKey(), localNode);
            }
        }
    }
}
