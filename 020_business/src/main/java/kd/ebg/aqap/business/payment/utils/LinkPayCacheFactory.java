/*
 * Keeps one LinkPayTempCache per EBContext in a process-wide singleton, so lookups made under the
 * same context share cached bank data. getLinkPayTempCache returns the context's cache and creates
 * an empty one on first use. release clears and removes the current context's cache; until it
 * runs, the entry stays in the map.
 */
package kd.ebg.aqap.business.payment.utils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.ebg.egf.common.context.EBContext;

public class LinkPayCacheFactory
{
    private static LinkPayCacheFactory instance = new LinkPayCacheFactory();

    public static LinkPayCacheFactory getInstance() {
        return instance;
    }

    private Map<EBContext, LinkPayTempCache> map = new ConcurrentHashMap(16);

    public LinkPayTempCache getLinkPayTempCache()
    {
        return getLinkPayTempCache(EBContext.getContext());
    }

    /**
     * On a miss, a new empty cache is created and registered under this context before it is
     * returned.
     */
    public LinkPayTempCache getLinkPayTempCache(EBContext context) {
        if (this.map.containsKey(context)) {
            return (LinkPayTempCache)this.map.get(context);
        }
        LinkPayTempCache cache = new LinkPayTempCache();
        this.map.put(context, cache);
        return cache;
    }

    /**
     * Acts on EBContext.getContext(), so it must run under the same context that obtained the
     * cache, or that cache is left in the map.
     */
    public void release()
    {
        EBContext context = EBContext.getContext();
        if (this.map.containsKey(context)) {
            LinkPayTempCache cache = (LinkPayTempCache)this.map.get(context);
            cache.clear();
            this.map.remove(context, cache);
        }
    }
}
