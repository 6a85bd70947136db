package com.drarivik.IMicroService.boardcast;

/**
 * The battery state of the last ACTION_BATTERY_CHANGED broadcast.
 */
public class BatteryInfo {
    private int health;
    private int level;
    private int plugged;
    private boolean present;
    private int scale;
    private int status;
    private String technology;
    private int temperature;
    private int voltage;

    public void setHealth(int health) { this.health = health; }
    public void setLevel(int level) { this.level = level; }
    public int getLevel() { return level; }
    public void setPlugged(int plugged) { this.plugged = plugged; }
    public void setPresent(boolean present) { this.present = present; }
    public void setScale(int scale) { this.scale = scale; }
    public void setStatus(int status) { this.status = status; }
    public void setTechnology(String technology) { this.technology = technology; }
    public void setTemperature(int temperature) { this.temperature = temperature; }
    public void setVoltage(int voltage) { this.voltage = voltage; }
}
