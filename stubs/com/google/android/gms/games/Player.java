// Stand-in for Google Play Games services: they cannot be reached from these machines.
package com.google.android.gms.games;

public class Player {
    private final String playerId;

    Player(String playerId) {
        this.playerId = playerId;
    }

    public String getPlayerId() {
        return playerId;
    }
}
