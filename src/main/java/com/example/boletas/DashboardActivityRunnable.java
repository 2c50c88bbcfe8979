package com.example.boletas;

class DashboardActivityRunnable implements Runnable {

    /**
     * Holding owner keeps it reachable for as long as this task is.
     */
    final DashboardActivity$17 owner;

    DashboardActivityRunnable(DashboardActivity$17 owner) {
        this.owner = owner;
    }

    public void run() {
        // No-op task.
    }
}
