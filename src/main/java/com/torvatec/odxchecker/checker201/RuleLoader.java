/*
 * Finds rule classes in a directory, loads them through a class loader over that directory and its
 * jar files, and wraps every concrete ICheckRule whose init succeeds in a RuleWrapper added to the
 * caller's list. The File overload gathers top-level class file names plus each jar's class
 * entries, recording the jar's manifest version per entry; the URL overload then loads,
 * instantiates and wraps them. Rule group versions are taken from those recorded entries while
 * rules initialise, so the jar scan must run first for them to be filled.
 */
package com.torvatec.odxchecker.checker201;

import com.torvatec.odxchecker.ICheckRule;
import com.torvatec.odxchecker.IRuleWrapper;
import com.torvatec.odxchecker.impl.RuleWrapper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.IOException;
import java.lang.reflect.Modifier;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.Attributes;
import java.util.jar.JarInputStream;
import java.util.jar.Manifest;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Class for loading rules from class files located in a directory and in the jar-files of that directory.
 * @note: A jar input stream is opened for each class-file found in a jar-file.
 */
public class RuleLoader implements FilenameFilter {
	private static final Logger log = Logger.getLogger(Checker201.class.getName());
	
	/**
	 * Replaced by a new loader on each call of the URL-based loadRules.
	 */
	private URLClassLoader urlClassLoader;
	
	/**
	 * Key is a jar entry path, e.g. a/b/Rule.class; value is that jar's manifest version or a
	 * placeholder. A path present in several jars keeps the version of the last jar scanned.
	 */
	private Map<String, String> mapClassNameJarVersion = new HashMap<String, String>();
	private Map<String, String> mapRuleGroupJarVersion = new HashMap<String, String>();
	
	/**
	 * Checks the rules from directory and put them into arraylist
	 * @param rulesDirectory - folder with rules
	 * @param ruleAct - activation flags per rule class name; rules mapped to "false" are inactive
	 * @param rulesWrappers - the list the loaded rules are added to
	 * @throws MalformedURLException If URL requested from rulesDirectory cannot be created.
	 */
	protected void loadRules(File rulesDirectory, Map<String, String> ruleAct, ArrayList<IRuleWrapper> rulesWrappers) throws MalformedURLException {
		
		// A missing or unreadable directory is logged and nothing is added to rulesWrappers.
		if (!rulesDirectory.isDirectory() || !rulesDirectory.canRead()) {
			log.severe("Directory not found");
			return;
		}
		
		//list all class-files in the rulesDirectory
		FilenameFilter ff = new RuleLoader();
		List<String> entries = new ArrayList<String>();
		// These are bare file names such as MyRule.class without package path; the jar entries
		// added next carry their path.
		entries.addAll(Arrays.asList(rulesDirectory.list(ff)));
		entries.addAll(getListOfClassesInJar(rulesDirectory));
		
		URL url = rulesDirectory.toURI().toURL();
		loadRules(url, entries, ruleAct, rulesWrappers);
		
	}
	
	protected void loadRules(URL url, List<String> classFileNames, Map<String, String> ruleAct, ArrayList<IRuleWrapper> rulesWrappers) {
		
		URL[] urls = getListOfUrls(url);
		// Parent is RuleLoader's own loader, so by standard delegation a class visible there is
		// taken from it before the directory or jars.
		urlClassLoader = new URLClassLoader(urls, RuleLoader.class.getClassLoader());
		
		//for each class file: load the class and instantiate it
		for(String cf: classFileNames) {
			// Drops the six-character .class suffix, e.g. MyRule.class gives MyRule and the jar
			// entry a/b/Rule.class gives a.b.Rule; the filters only pass names ending so.
			String newclass = cf.substring(0, cf.length()-6).replace('/', '.');
		    try {
		        Class<?> loadClass = urlClassLoader.loadClass(newclass);
		        // Anonymous and abstract classes, interfaces included, are skipped as they cannot
		        // be instantiated.
		        if(!loadClass.isAnonymousClass() && !Modifier.isAbstract(loadClass.getModifiers())) {
		        	Object obj = loadClass.newInstance();
		        	initializeCheckRule(ruleAct, rulesWrappers, obj, newclass); 
		        }
		    } catch (Throwable ex) {
		        // Any Throwable for one class, load and linkage errors included, is logged only at
		        // fine level and the loop goes on.
		        log.fine(ex.toString());
		    }
		}
		// This is the whole list size, so it includes wrappers the caller had already put in.
		log.info("Valid rules: " + rulesWrappers.size());
	}

	private void initializeCheckRule(Map<String, String> ruleAct, ArrayList<IRuleWrapper> rulesWrappers, Object obj, String newclass) {
		if(obj instanceof ICheckRule) {
        	//instanceof ICheckRule -> add to the list
        	ICheckRule loadedRule = (ICheckRule) obj;
        	//we only support rules, where the init method was executed successfully
        	boolean initOK = loadedRule.init();
        	if (initOK) {
        		// The key is the class file path as in the jar, e.g. a/b/Rule.class, so only
        		// classes read from a jar have a version.
        		putJarVersionOfRuleGroupIntoMap(loadedRule.getRuleGroupName(), obj.getClass().getName().replace('.', '/') + ".class");
        		Boolean active = Boolean.TRUE;
		        // Only the exact lowercase string false deactivates; a missing key, TRUE or any
		        // other value leaves the rule active.
		        if(ruleAct.containsKey(newclass) && "false".equals(ruleAct.get(newclass))) {
		        	active = Boolean.FALSE;
		        }
	            rulesWrappers.add(new RuleWrapper(loadedRule, active));
        	} else {
        		log.severe("Error during excecution of init-method of Rule " + newclass);
        	}
		}
	}
	
	private void putJarVersionOfRuleGroupIntoMap(String ruleGroupName, String className) {
		// The first registration of a group keeps its version; a group whose class has no recorded
		// version gets no entry and may get one from a later class.
		if (!mapRuleGroupJarVersion.containsKey(ruleGroupName) && mapClassNameJarVersion.containsKey(className)) {
			mapRuleGroupJarVersion.put(ruleGroupName, mapClassNameJarVersion.get(className));
			log.info(ruleGroupName + ": " + mapClassNameJarVersion.get(className));
		}
	}

	/* (non-Javadoc)
	 * @see java.io.FilenameFilter#accept(java.io.File, java.lang.String)
	 */
	@Override
	public boolean accept(File dir, String name) {
		return name.toLowerCase().endsWith(".class");
	}

    /**
     * Lists the names of all class-files in all jar-files in a given directory.
     * Also stores read Jar-versions (obtained from their manifest files)
     * in a map of <className, jarVersion>.
     * @param rulesDirectory The directory to check.
     * @return A list of class-names including package path.
     */
	private List<String> getListOfClassesInJar(File rulesDirectory) {
		FilenameFilter ff = new FilenameFilter() {
			/* (non-Javadoc)
			 * @see java.io.FilenameFilter#accept(java.io.File, java.lang.String)
			 */
			@Override
			public boolean accept(File dir, String name) {
				return name.toLowerCase().endsWith(".jar");
			}
		};
		
		List<String> clazzes = new ArrayList<String>();
		for(String jar: rulesDirectory.list(ff)) {
			// An IOException for one jar ends that jar's scan, is logged and keeps class names
			// already collected from it; the remaining jars are still read.
			try (ZipInputStream zis = new ZipInputStream(new FileInputStream(new File(rulesDirectory, jar)))) {
				ZipEntry zipEntry = zis.getNextEntry();
				while (zipEntry != null) {
			    	if (zipEntry.getName().toLowerCase().endsWith(".class")) {
						clazzes.add(zipEntry.getName());
						putJarVersionOfClassIntoMap(rulesDirectory, jar, zipEntry.getName());
			    	}
			    	zipEntry = zis.getNextEntry();
				}
				zis.closeEntry();
			} catch (IOException e) {
				log.warning(jar + ": " + e);
			}
		}
		return clazzes;
	}

	private void putJarVersionOfClassIntoMap(File rulesDirectory, String jar, String className)
			throws FileNotFoundException, IOException {
		// The jar is opened again just for its manifest; getManifest gives null when the jar has
		// none.
		JarInputStream jarStream = new JarInputStream(new FileInputStream(new File(rulesDirectory, jar)));
		Manifest mf = jarStream.getManifest();
		jarStream.close();
		String jarVersion = null;
		if (mf != null) {
			Attributes attributes = mf.getMainAttributes();
			jarVersion = attributes.getValue("JAR-Version");
		}
		if (jarVersion == null) {
			// Placeholder so every scanned class entry still gets a map entry.
			jarVersion = "<JAR-Version not found in manifest>";
		}
		mapClassNameJarVersion.put(className, jarVersion);
	}

    /**
     * Lists the URL of a rules directory and of all jar-files in this directory.
     * @param urlRulesDirectory The rule's directory as a URL object.
     * @return List of URLs. First entry is the directory itself.
     */
    private URL[] getListOfUrls(URL urlRulesDirectory) {
        FilenameFilter ff = new FilenameFilter() {
            /* (non-Javadoc)
             * @see java.io.FilenameFilter#accept(java.io.File, java.lang.String)
             */
            @Override
            public boolean accept(File dir, String name) {
                return name.toLowerCase().endsWith(".jar");
            }
        };
        
        List<URL> urls = new ArrayList<URL>();
        
        //add the directory itself.
        urls.add(urlRulesDirectory);
        
        try {
            // On a URISyntaxException only the directory URL ends up in the array.
            File rulesDirectory = Paths.get(urlRulesDirectory.toURI()).toFile();
            for(String jar: rulesDirectory.list(ff)) {
                try {
                    urls.add(new File(rulesDirectory, jar).toURI().toURL());
                } catch (MalformedURLException e) {
                    //Ignore the file
                }
            }
        } catch (URISyntaxException e) {
            //Only the directory itself is used
        }
        
        return urls.toArray(new URL[0]);
    }

	/**
	 * Returns the live map, not a copy, so it reflects later loadRules calls.
	 */
	public Map<String, String> getMapRuleGroupJarVersion() {
		return mapRuleGroupJarVersion;
	}

}
