/*
 * Builds description maps for plugins from pluginService.getPluginMap(), whose keys are plugin
 * classes and whose values hold the beans implementing them. AnalyticalMap() reads the PluginDesc
 * annotation of each plugin class, its public methods, each bean's class and each bean's public
 * methods, and turns them into CustomPlugin entries in four HashMaps that the getters return
 * directly. The maps stay empty until AnalyticalMap() has run; a later run overwrites entries with
 * equal keys but removes none.
 */
package jes.ioc.s.ext;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import jes.pub.annotation.PluginDesc;
import jes.pub.model.CustomPlugin;
import jes.subsystem.s.PluginService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class PluginInfoService {
	@Autowired
	private PluginService pluginService;
	/**
	 * Keyed by plugin class name, with one CustomPlugin for each public method of that class,
	 * inherited ones included.
	 */
	private Map<String, List<CustomPlugin>> customPlugin = new HashMap<>();
	private Map<String, CustomPlugin> customPluginName=new HashMap<>();
	/**
	 * Keyed by plugin class name, with one CustomPlugin for each bean implementing that plugin.
	 */
	private Map<String, List<CustomPlugin>> userPluginName=new HashMap<>();
	/**
	 * Keyed by bean class name plus '_' plus method name; overloaded methods share one key, so the
	 * last method read wins.
	 */
	private Map<String, CustomPlugin> userPlugin=new HashMap<>();
	
	/**
	 * 将插件类及其实现bean上的注解解析为映射关系。
	 */
	@SuppressWarnings("rawtypes")
	public void AnalyticalMap(){
		for (Entry<Class, Map<String, Object>> pluginEntry : pluginService.getPluginMap().entrySet()) {
			//设置bean的类上面的信息 
			Class clazz=pluginEntry.getKey();
			PluginDesc pd=(PluginDesc) clazz.getAnnotation(PluginDesc.class);
			String cname=clazz.getName();
			customPluginName.put(cname, toEntity(pd, cname));
			List<CustomPlugin> list=getMethodAnnotation(cname, clazz);
			customPlugin.put(cname, list);
			//设置bean的类里面的内容信息 
			List<CustomPlugin> users=new ArrayList<>();
			for (Object bean : pluginEntry.getValue().values()) {
				String beanClassName=bean.getClass().getName();
				PluginDesc pds=(PluginDesc) bean.getClass().getAnnotation(PluginDesc.class);
				users.add(toEntity(pds, beanClassName));
				Method[] methods = bean.getClass().getMethods();
				for (int i = 0; i < methods.length; i++) {
					CustomPlugin c;
					PluginDesc pdt=methods[i].getAnnotation(PluginDesc.class);
					if(pdt!=null){
						c=new CustomPlugin(beanClassName,pdt);
					}else{
						c=new CustomPlugin(methods[i].getName());
						c.setClassName(beanClassName);
						c.setDesc(methods[i].getName());
					}
					userPlugin.put(beanClassName+"_"+methods[i].getName(),c);
				}
				// The same list object is put on every bean pass, so the entry ends up holding all
				// beans; a plugin class with no beans gets no entry here.
				userPluginName.put(cname,users);
			}
		}
	}
	
	public CustomPlugin toEntity(PluginDesc pdt,String cname){
		CustomPlugin c;
		if(pdt!=null){
			c=new CustomPlugin(cname,pdt);
		}else{
			c=new CustomPlugin(cname);
			c.setClassName(cname);
		}
		return c;
	}
	
	private List<CustomPlugin> getMethodAnnotation(String cname,Class clazz){
		List<CustomPlugin> list=new ArrayList<>();
		 Method[] methods=clazz.getMethods();
			for (int i = 0; i < methods.length; i++) {
				CustomPlugin c=new CustomPlugin();
				PluginDesc pd=methods[i].getAnnotation(PluginDesc.class);
				if(pd!=null){
					c=new CustomPlugin(cname,pd);
					c.setMethodName(methods[i].getName());
				}else {
					// Without an annotation, the method name fills name, desc and methodName
					// alike.
					c.setClassName(cname);
					c.setDesc(methods[i].getName());
					c.setMethodName(methods[i].getName());
					c.setName(methods[i].getName());
				}
				list.add(c);
			}
		return list;
	}
	
	public Map<String, CustomPlugin> getCustomPluginName() {
		return customPluginName;
	}

	public Map<String, List<CustomPlugin>> getCustomPlugin() {
		return customPlugin;
	}

	public Map<String, List<CustomPlugin>> getUserPluginName() {
		return userPluginName;
	}

	public Map<String, CustomPlugin> getUserPlugin() {
		return userPlugin;
	}

}
