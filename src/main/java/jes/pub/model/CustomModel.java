package jes.pub.model;

import java.util.List;

/** One row of the plugin page: an implementation, its plugin type and its methods. */
public class CustomModel extends CustomPlugin
{
    private String interfaceName;

    private List<CustomPlugin> pluginMethod;

    public String getInterfaceName()
    {
        return interfaceName;
    }

    public void setInterfaceName(String interfaceName)
    {
        this.interfaceName = interfaceName;
    }

    public List<CustomPlugin> getPluginMethod()
    {
        return pluginMethod;
    }

    public void setPluginMethod(List<CustomPlugin> pluginMethod)
    {
        this.pluginMethod = pluginMethod;
    }
}
