package jes.utils;

import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

import org.apache.velocity.Template;
import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;
import org.apache.velocity.runtime.RuntimeConstants;
import org.apache.velocity.runtime.log.Log4JLogChute;
import org.apache.velocity.runtime.resource.loader.ClasspathResourceLoader;

/**
 * Merges Velocity 1.7 templates read from the classpath (UTF-8), e.g. the page scripts under vm/.
 */
public final class TextTemplateUtil
{
    private static final VelocityEngine ENGINE = new VelocityEngine();

    static
    {
        ENGINE.setProperty(RuntimeConstants.RESOURCE_LOADER, "classpath");
        ENGINE.setProperty("classpath.resource.loader.class", ClasspathResourceLoader.class.getName());
        ENGINE.setProperty(RuntimeConstants.INPUT_ENCODING, "UTF-8");
        ENGINE.setProperty(RuntimeConstants.OUTPUT_ENCODING, "UTF-8");
        // Velocity logs through the application's log4j instead of writing its own velocity.log.
        ENGINE.setProperty(RuntimeConstants.RUNTIME_LOG_LOGSYSTEM_CLASS, Log4JLogChute.class.getName());
        ENGINE.setProperty(Log4JLogChute.RUNTIME_LOG_LOG4J_LOGGER, "org.apache.velocity");
        ENGINE.init();
    }

    private TextTemplateUtil()
    {
    }

    /**
     * The template at the classpath path merged with the map's entries as its variables. The map
     * is copied, so a #set in the template leaves it as it was.
     */
    public static String mergingByClassPath(String path, Map<String, ?> vars)
    {
        Template template = ENGINE.getTemplate(path, "UTF-8");
        StringWriter writer = new StringWriter();
        template.merge(new VelocityContext(new HashMap<String, Object>(vars)), writer);
        return writer.toString();
    }
}
