/*
 * Context with no extra data: createDefault wraps a ContextHolder built with nothing added, and
 * the constructor hands any holder to the parent.
 */
package net.lanrania.craftengine.core.pack.obfuscation;

import net.lanrania.craftengine.core.plugin.context.AbstractCommonContext;
import net.lanrania.craftengine.core.plugin.context.ContextHolder;

class DefaultContext extends AbstractCommonContext {
    public DefaultContext(ContextHolder contextHolder) {
        super(contextHolder);
    }

    public static DefaultContext createDefault(){
        return new DefaultContext(ContextHolder.builder().build());
    }
}
