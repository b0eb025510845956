package com.yy.sdk.report.entity;

/**
 * When the agent posts what it stored: after every event, or every reportFrequency seconds.
 */
public enum StrategyEnum {
    /**
     * Posting after every event means more requests and less delay than the scheduled strategy.
     */
    STRATEGY_OF_IMMEDITALY,
    STRATEGY_OF_SCHEDUAL
}
