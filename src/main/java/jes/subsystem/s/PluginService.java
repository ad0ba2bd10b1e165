package jes.subsystem.s;

import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

import jes.pub.annotation.PluginDesc;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.stereotype.Service;

/**
 * Finds the plugins: a plugin type is an interface or abstract class marked with @PluginDesc
 * (e.g. SocketCommandAnalysis, jes.pub.runtime.Runnable), its plugins are the beans of that type.
 */
@Service
public class PluginService {
	@Autowired
	private ApplicationContext applicationContext;

	/**
	 * Each plugin type that some bean has, mapped to its beans by bean name.
	 */
	@SuppressWarnings("rawtypes")
	public Map<Class, Map<String, Object>> getPluginMap() {
		Map<Class, Map<String, Object>> plugins = new HashMap<Class, Map<String, Object>>();
		for (String name : applicationContext.getBeanNamesForType(Object.class)) {
			for (Class<?> type = applicationContext.getType(name); type != null; type = type.getSuperclass()) {
				addPluginType(type, plugins);
				for (Class<?> face : type.getInterfaces()) {
					addPluginType(face, plugins);
				}
			}
		}
		return plugins;
	}

	@SuppressWarnings("rawtypes")
	private void addPluginType(Class<?> type, Map<Class, Map<String, Object>> plugins) {
		if (type.isAnnotationPresent(PluginDesc.class) && Modifier.isAbstract(type.getModifiers())
				&& !plugins.containsKey(type)) {
			plugins.put(type, new HashMap<String, Object>(applicationContext.getBeansOfType(type)));
		}
	}
}
