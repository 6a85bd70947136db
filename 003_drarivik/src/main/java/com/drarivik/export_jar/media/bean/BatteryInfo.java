package com.drarivik.export_jar.media.bean;

/**
 * The battery as read from the kernel's power-supply files (all values as text): status,
 * health, capacity (the level in percent), plug type, temperature and its estimate.
 */
public class BatteryInfo {
    private String status;
    private String health;
    private String present;
    private String technology;
    private String voltage;
    private String capacity;
    private String temperature;
    private String plugType;
    private String scale;
    private String estimatedTemperature;

    public void setStatus(String status) { this.status = status; }
    public String getStatus() { return status; }
    public void setHealth(String health) { this.health = health; }
    public String getHealth() { return health; }
    public void setPresent(String present) { this.present = present; }
    public void setTechnology(String technology) { this.technology = technology; }
    public void setVoltage(String voltage) { this.voltage = voltage; }
    public void setCapacity(String capacity) { this.capacity = capacity; }
    public String getCapacity() { return capacity; }
    /** The level in percent, which the kernel calls capacity. */
    public String getLevel() { return capacity; }
    public void setTemperature(String temperature) { this.temperature = temperature; }
    public String getTemperature() { return temperature; }
    public void setPlugType(String plugType) { this.plugType = plugType; }
    public String getPlugType() { return plugType; }
    public void setScale(String scale) { this.scale = scale; }
    public void setEstimatedTemperature(String estimatedTemperature) { this.estimatedTemperature = estimatedTemperature; }
    public String getEstimatedTemperature() { return estimatedTemperature; }
}
