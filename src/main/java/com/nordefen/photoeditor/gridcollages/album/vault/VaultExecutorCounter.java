/*
 * EventBus event posted by VaultDataManager: type 16 after each item it tries to encode, and type
 * 17 with isFinished set after each restore attempt.
 */
package com.nordefen.photoeditor.gridcollages.album.vault;

public class VaultExecutorCounter {
    public int executorType;
    public boolean isFinished;
    public int executeCount;

    public VaultExecutorCounter(int executorType) {
        this.executorType = executorType;
    }

    @Override
    public String toString() {
        return "VaultExecutorCounter{" +
                "executorType=" + executorType +
                ", isFinished=" + isFinished +
                ", executeCount=" + executeCount +
                '}';
    }
}
