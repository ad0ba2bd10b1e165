package jes.pub.model;

import jes.pub.annotation.PluginDesc;

/** A plugin type, bean or method as the plugin page lists it. */
public class CustomPlugin
{
    private String name;

    private String className;

    private String methodName;

    private String desc;

    public CustomPlugin()
    {
    }

    public CustomPlugin(String name)
    {
        this.name = name;
    }

    /** The entry of a class (or of one of its methods) described by its PluginDesc. */
    public CustomPlugin(String className, PluginDesc pluginDesc)
    {
        this.className = className;
        this.name = pluginDesc.name();
        this.desc = pluginDesc.desc();
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getClassName()
    {
        return className;
    }

    public void setClassName(String className)
    {
        this.className = className;
    }

    public String getMethodName()
    {
        return methodName;
    }

    public void setMethodName(String methodName)
    {
        this.methodName = methodName;
    }

    public String getDesc()
    {
        return desc;
    }

    public void setDesc(String desc)
    {
        this.desc = desc;
    }
}
