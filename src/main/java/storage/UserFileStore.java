/*
 * File access for one user, rooted at that user's directory, with a current directory that
 * changeDirectory moves and where relative paths start. resolvePath turns a path into one relative
 * to root and refuses any that climbs out. The listing, lookup, reading and writing methods all go
 * through it. The constructor fills a new user's root from the default template tree.
 */
package storage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Stream;

import app.errors.PathException;
import app.settings.SettingsManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UserFileStore {
	public static final Logger log = LoggerFactory.getLogger(UserFileStore.class);
	public final File root;
	public File current;
	
	public UserFileStore(String user) {
		root = userDir(user);
		try {
			// A user counts as new when no "<user>.key" file sits in the directory above root, and
			// only then is the template copied.
			if(!Files.exists(Paths.get(root.getParentFile().getPath(), user + ".key")) ){
				final File template = new File(SettingsManager.getDir(),"data/Users/default");
				Files.createDirectories(root.toPath());

				Path tpath = template.toPath(), upath = root.toPath();
				// Files.walk visits each directory before its contents, so target directories
				// exist before files land in them. A file that already exists makes Files.copy
				// throw; the failure is logged and the existing file is kept.
				try (Stream<Path> stream = Files.walk(tpath)) {
					stream.forEach(source -> {
						try {
							Path target = upath.resolve(tpath.relativize(source));
							if(source.toFile().isDirectory()){
								if(!target.toFile().exists()) Files.createDirectory(target);
							} else {
								Files.copy(source,target);
								logCopy(source.toUri(),target.toUri());
							}
						} catch(Exception e){
							log.debug(e.getMessage(), e);
						} });
				} catch(Exception e){
					log.debug(e.getMessage(), e);
				}
			}
		} catch (IOException e) {
			log.debug(e.getMessage(), e);
		}
		current = root;
	}

	/**
	 * The default user's root is the template directory itself. Any other user gets
	 * data/Users/<user>/root.
	 */
	public static File userDir(String user){
		return user.equals("default") ?
				new File(SettingsManager.getDir(),"data/Users/default") : 
				new File(SettingsManager.getDir(),"data/Users/"+user+"/root");
	}
	
	private static void logCopy(URI a, URI b) {
		if(log.isInfoEnabled()){
			log.info(MessageFormat.format("copy {0} to {1}", 
					SettingsManager.getDir().toURI().relativize(a).getPath(), 
					SettingsManager.getDir().toURI().relativize(b).getPath()));
		}
	}
	
	/**
	 * Returns the path from root with no trailing slash. At root the relativized path is empty,
	 * giving "/". At root/home the directory URI yields "/home/", which is cut at its last slash
	 * to "/home".
	 */
	public final String relativePath(){
		String rc;
		if((rc = "/"+root.toURI().relativize(current.toURI()).getPath()).length() > 1)
			rc = rc.substring(0,rc.lastIndexOf('/'));
		return rc;
	}

	public final void listInto(String path, boolean hidden, Set<File> fileSink, Set<File> dirSink){
		File dir = new File(root, resolvePath(path));
		if(dir.exists() && dir.isDirectory()){
			for(File file : Objects.requireNonNull(dir.listFiles())){
				// When hidden is true, names starting with a dot are skipped. A null dirSink drops
				// directories.
				if(!(hidden && file.getName().startsWith(".")))
					if(file.isFile())
						fileSink.add(file);
					else if(dirSink != null && file.isDirectory())
						dirSink.add(file);
			}
		} else throw new PathException("directory "+path+" does not exist");
	}
	/**
	 * Dot-named entries are not copied and return false. A directory is created if absent and each
	 * child is copied in turn, with the children's results ignored. A file is copied only when
	 * overwrite is set or dest is missing; otherwise the method returns false.
	 */
	public final boolean copyRecursive(File src, File dest, boolean overwrite) throws IOException{
		if(src.getName().startsWith(".")){
			return false;
		} else if(src.isDirectory()) {
			if(!dest.exists()){
				dest.mkdir();
			}
			File[] files = Objects.requireNonNull(src.listFiles());
			for (File cf : files) {
				this.copyRecursive(cf, new File(dest, cf.getName()), overwrite);
			}
		} else {
			if(overwrite || !dest.exists()) try (
				InputStream is = new FileInputStream(src);
				OutputStream os = new FileOutputStream(dest)
			) {
				byte[] buffer = new byte[1024];
				int length;
			    while ((length = is.read(buffer)) > 0) {
			        os.write(buffer, 0, length);
			    }
			} else return false;
		}
		logCopy(src.toURI(),dest.toURI());
		return true;
	}

	public final void changeDirectory(final String path){
		String regex = path.replace("\\","/");
		File dir = new File(root, resolvePath(regex));
		if (dir.exists() && dir.isDirectory()) {
			current = dir;
		} else {
			throw new  PathException(regex+" is not a Directory");
		}
	}

	/**
	 * Backslashes become slashes. A leading "~" or "/" starts at root, and anything else starts at
	 * current. For example, "~/docs" resolves to "docs". Any result containing "../" throws
	 * PathException.
	 */
	public final String resolvePath(String path){
		String regex = path.replace("\\","/");
		File dir = current;
		if(regex.startsWith("~")) regex = "/" + regex.substring(1);
		if(regex.startsWith("/")) dir = root;
		String rc = root.toURI().relativize(new File(dir,regex).toURI()).getPath();
		if(rc.contains("../")) throw new PathException("Illegal path " + regex);
		return rc;
	}

	public final File getNumberedFile(final String arg, final int n){
		String path = arg.replace("\\","/");
		TreeSet <File> rc = new TreeSet<>();
		listInto(path, false, rc,null);
			// n counts from 1 over the files sorted by pathname, and directories are excluded.
			if(n > 0 && n <= rc.size()){
			return rc.toArray(new File[0])[n-1];
		} else throw new IndexOutOfBoundsException("File number ["+n+"] does not exsits");
	}

	public final File getFile(String path){
		return new File(root,resolvePath(path));
	}

	public final List<File> listMatching(String path){
		String regex = path.replace("\\","/");
		List<File> fil = new ArrayList <> ();
		String p = "";
		if(regex.contains("/"))  p = regex.substring(0, regex.lastIndexOf('/')+1);
		try (
			DirectoryStream<Path> paths = Files.newDirectoryStream(Paths.get(root.getAbsolutePath(),resolvePath(p)),regex.substring(p.length()))
		) {
			for (Path entry : paths) {
				// Only the check is needed here: an entry that resolves outside root throws
				// PathException.
				resolvePath("/"+root.toPath().relativize(entry));
				fil.add(entry.toFile());
			}
		} catch (IOException e) {
			log.debug(e.getMessage(), e);
		}
		return fil;
	}
	//Open an inputreader
	public final InputStreamReader openReader(String file){
		String regex = file.replace("\\","/");
		File f;
		// A missing, non-regular or unreadable file, or one that fails to open, ends in
		// PathException.
		if((f = new File(root,resolvePath(regex))).exists() && f.isFile() && f.canRead()){
			try {
				return new InputStreamReader(new FileInputStream(f), StandardCharsets.UTF_8);
					
			} catch (FileNotFoundException e) {
				log.debug(e.getMessage(), e);
			}
		}
		throw new PathException("Could not read File " + regex);
	}
	//Open an outputwriter
	public final OutputStreamWriter openWriter(String file,boolean append){
		String regex = file.replace("\\","/");
		File f = new File(root,resolvePath(regex));
		 try {
			 return  new OutputStreamWriter(new FileOutputStream(f, append),StandardCharsets.UTF_8);
			
		} catch (IOException e) {
			log.debug(e.getMessage(), e);
			throw new PathException("Could not write to File " + regex);
		}
	}
}
