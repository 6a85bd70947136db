package com.drarivik.ShouJiKongService.core.bean;

/**
 * Plain holder of ten strings. Only key can be read back; the other fields are set-only from
 * outside.
 */
public final class DeviceDetail
{
    private String uri;
    private String name;
    private String label;
    private String summary;
    private String key;
    private String value;
    private String extra;
    private String tag;
    private String note;
    private String code;

    public final void setUri(String uri)
    {
        this.uri = uri;
    }

    public final void setName(String name)
    {
        this.name = name;
    }

    public final void setLabel(String label)
    {
        this.label = label;
    }

    public final void setSummary(String summary)
    {
        this.summary = summary;
    }

    public final void setKey(String key)
    {
        this.key = key;
    }

    public final void setValue(String value)
    {
        this.value = value;
    }

    public final void setExtra(String extra)
    {
        this.extra = extra;
    }

    public final void setTag(String tag)
    {
        this.tag = tag;
    }

    public final void setNote(String note)
    {
        this.note = note;
    }

    public final void setCode(String code)
    {
        this.code = code;
    }

    public final String getKey()
    {
        return key;
    }
}
