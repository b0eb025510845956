package com.yy.sdk;

import android.content.Context;

import com.yy.sdk.report.YYPasAnalyseAgent;
import com.yy.sdk.report.interf.IAnalyseAgent;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Hands out the analytics agents: one agent per key, made on first request and kept for the
 * process.
 */
public class YYAnalyseProxy {
    private static final HashMap<Integer, IAnalyseAgent> sAgents = new HashMap<Integer, IAnalyseAgent>();

    /**
     * The context is used only when a key is first asked for; later calls get that same agent. The
     * application context is stored, so no activity is held.
     */
    public static synchronized IAnalyseAgent getPasInstance(int key, Context context) {
        IAnalyseAgent agent = sAgents.get(key);
        if (agent == null) {
            agent = new YYPasAnalyseAgent(context.getApplicationContext());
            sAgents.put(key, agent);
        }
        return agent;
    }

    /** A snapshot of the agents made so far, by key. */
    public static synchronized Set<Map.Entry<Integer, IAnalyseAgent>> getAgents() {
        return new HashMap<Integer, IAnalyseAgent>(sAgents).entrySet();
    }
}
