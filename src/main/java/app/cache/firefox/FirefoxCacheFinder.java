/*
 * Finds readable Firefox cache folders by scanning each disk root for user folders, then each
 * user's Firefox profile folders. getSecondaryPaths, getVariantPaths and getFallbackPaths each
 * give collectCachePaths a different set of three format strings, one per on-disk folder layout,
 * and getCommonPaths reuses the variant layout. Each call rescans the disk and fills a new list,
 * so the result reflects the file system at the time of the call.
 */
package app.cache.firefox;

import browser.parser.OsCachePaths;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FirefoxCacheFinder extends OsCachePaths {

	@Override
	public List<String> getCommonPaths() {
		return getVariantPaths();
	}

	@Override
	public List<String> getSecondaryPaths() {
		
		return collectCachePaths(new ArrayList<String>(),
							"%sUsers", 
							"%s"+FILE_SEPARATOR+"AppData"+FILE_SEPARATOR+"Local"+FILE_SEPARATOR+"Mozilla"+FILE_SEPARATOR+"Firefox"+FILE_SEPARATOR+"Profiles"+FILE_SEPARATOR, 
							"%s%s"+FILE_SEPARATOR+"Cache");
	}

	@Override
	public List<String> getVariantPaths() {
		
		return collectCachePaths(new ArrayList<String>(),
							"%sDocuments and Settings", 
							"%s"+FILE_SEPARATOR+"Local Settings"+FILE_SEPARATOR+"Application Data"+FILE_SEPARATOR+"Mozilla"+FILE_SEPARATOR+"Firefox"+FILE_SEPARATOR+"Profiles"+FILE_SEPARATOR, 
							"%s%s"+FILE_SEPARATOR+"Cache");
	}

	/**
	 * Walks three levels: each root from File.listRoots, each entry in the formatted user folder,
	 * and each directory in that user's profile folder. For example, with root C:\, the secondary
	 * layout and FILE_SEPARATOR taken as \, sysDrivePath gives C:\Users, a user entry
	 * C:\Users\demo gives C:\Users\demo\AppData\Local\Mozilla\Firefox\Profiles\, and a profile
	 * named abc gives that path followed by abc\Cache.
	 */
	private List<String> collectCachePaths(List<String> cachePaths, String sysDrivePath, String userProfilePath, String pathFormat){
		
		//Iterate through all of the system roots
		File[] fs = File.listRoots();
		for(File f : fs){
			
			String userDir = String.format(sysDrivePath, f.getAbsolutePath());
			File dir = new File(userDir);
			if(dir == null || dir.isDirectory() == false) continue;
			
			//Get a list of the user directories
			File[] userFs = dir.listFiles();
			// listFiles returns null when a folder cannot be listed, so that root or user is
			// skipped instead of causing a failure.
			if(userFs == null) continue;
			for(File uf : userFs){
				
				String profilePath = String.format(userProfilePath, uf.getAbsolutePath());
				File profileDir = new File(profilePath);
				if(profileDir == null || profileDir.isDirectory() == false) continue;
				File[] profileFs = profileDir.listFiles();
				if(profileFs == null) continue;
				
				//Iterate over all of the profile directories
				for(File pf : profileFs){
					
					if(pf.exists() == false || pf.isDirectory() == false) continue;
					
					// The formatted profile path already ends with a separator, so the profile
					// name is appended directly.
					String currentPath = String.format(pathFormat, profilePath, pf.getName());

					File cachePath = new File(currentPath);
					// A profile is kept only if its Cache folder exists and can be read; otherwise
					// it is dropped without notice.
					if(cachePath.exists() && cachePath.canRead()){
						cachePaths.add(currentPath);
					}
				}
			}
		}
		
		return cachePaths;
	}
	
	@Override
	public List<String> getFallbackPaths() {

		return collectCachePaths(new ArrayList<String>(),
							"%sUsers", 
							"%s"+FILE_SEPARATOR+"Library"+FILE_SEPARATOR+"Caches"+FILE_SEPARATOR+"Firefox"+FILE_SEPARATOR+"Profiles"+FILE_SEPARATOR, 
							"%s%s"+FILE_SEPARATOR+"Cache");
	}

	@Override
	public List<String> getHomePaths() {
		
		return getCurrentPaths();
	}

	@Override
	public List<String> expandPaths(List<String> paths) {

		return paths;
	}
	
	
	public static void main(String[] args){
		
		String osName = System.getProperty("os.name");
		String osArch = System.getProperty("os.arch");
		String osVer = System.getProperty("os.version");

		System.out.println(osName);
		System.out.println(osArch);
		System.out.println(osVer);
		
		FirefoxCacheFinder finder = new FirefoxCacheFinder();
		List<String> paths = finder.getCurrentPaths();
		for(String path : paths)
			System.out.println(path);
	}
}
