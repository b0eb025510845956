/*
 * Session handle for a group chat that reports its State, offers leave, exposes an
 * AudioController, and notifies two listener kinds: one for session joined, dropped or
 * reconnecting events, and one for speaker lists.
 */
package com.yy.sdk.outlet;

public interface GroupChat {
    public static enum State {
        UNKNOWN,
        INITIATING,
        CONNECTING,
        ESTABLISHED,
        RECONNECTING,
        TERMINATED
    }
    
    State getState();
    
    /**
     * leave a group chat.
     */
    void leave();
    
    /**
     * The entry to send events or get status for underly audio device, audio session
     */
    AudioController getAudioController();
    
    public static interface IGroupChatListener {
        void onSessionJoined();
        
        void onSessionDropped();
        
        void onSessionReconnecting();
    }
    
    void addListener(IGroupChatListener l);
    void removeListener(IGroupChatListener l);
    
    public static interface IGroupSpeakerChangeListener {
        /**
         * updatedSpeakers carries the speakers as an array of String ids.
         */
        void onSpeakerChange(String[] updatedSpeakers);
    }
    
    void addSpeakerChangeListener(IGroupSpeakerChangeListener l);
    void setVadConfig(int level, int timeout);
    /**
     * Takes no argument, unlike addSpeakerChangeListener, so it does not target one particular
     * listener.
     */
    void removeSpeakerChangeListener();
}
