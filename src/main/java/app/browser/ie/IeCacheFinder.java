/*
 * Builds lists of candidate Internet Explorer cache folders on each filesystem root, then turns
 * folders into the index.dat files found in them. Three path methods each pair every entry under
 * one base folder (Windows\Profiles, Users or Documents and Settings) with a fixed set of
 * templates, without checking that the results exist. expandPaths keeps only index.dat files that
 * really exist, both directly in a folder and in its history subfolders. getHomePaths chains the
 * inherited getCurrentPaths into expandPaths.
 */
package app.browser.ie;

import browser.parser.OsCachePaths;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class IeCacheFinder extends OsCachePaths {

    /**
     * Compiled once in the constructor and reused for every child name that expandPaths tests.
     */
    private final Pattern historyPattern;

    public IeCacheFinder() {
        // With \d* the digits are optional, so the pattern matches any text containing MSHist.
        historyPattern = Pattern.compile("MSHist\\d*");
    }

    @Override
    public List<String> getCommonPaths() {
        // The result has (entries under the base folder) × 6 paths per root that has the base
        // folder, for example 2 profiles give 12 paths.
        List<String> directoryPaths = new ArrayList<String>();
        List<String> formatStrings = new ArrayList<String>();

        String format1 = "%sWindows" + FILE_SEPARATOR + "%s" + FILE_SEPARATOR + "Temporary Internet Files";
        String format2 = "%sWindows" + FILE_SEPARATOR + "%s" + FILE_SEPARATOR + "Temporary Internet Files" + FILE_SEPARATOR + "Content.IE5";
        // This template has a single placeholder, so String.format ignores the profile name and
        // gives the same path for each profile.
        String format3 = "%sWindows" + FILE_SEPARATOR + "UserData";

        String format4 = "%sWindows" + FILE_SEPARATOR + "Profiles" + FILE_SEPARATOR + "%s" + FILE_SEPARATOR + "Temporary Internet Files";
        String format5 = "%sWindows" + FILE_SEPARATOR + "Profiles" + FILE_SEPARATOR + "%s" + FILE_SEPARATOR + "Temporary Internet Files" + FILE_SEPARATOR + "Content.IE5";
        String format6 = "%sWindows" + FILE_SEPARATOR + "Profiles" + FILE_SEPARATOR + "%s" + FILE_SEPARATOR + "UserData";

        formatStrings.add(format1);
        formatStrings.add(format2);
        formatStrings.add(format3);
        formatStrings.add(format4);
        formatStrings.add(format5);
        formatStrings.add(format6);

        // On Windows a root's absolute path ends in a separator, such as C:\, so "%sWindows"
        // becomes C:\Windows.
        for (java.io.File root : java.io.File.listRoots()) {
            String basePath = root.getAbsolutePath() + "Windows" + FILE_SEPARATOR + "Profiles";
            java.io.File baseDirectory = new java.io.File(basePath);
            // A missing base folder on one root skips only that root, so the list can be empty
            // when no root has one.
            if ((baseDirectory == null) || (!baseDirectory.isDirectory())) {
                continue;
            }

            // listFiles returns null when the folder cannot be read, and that root is skipped.
            java.io.File[] children = baseDirectory.listFiles();
            if (children == null) {
                continue;
            }

            // Every entry is used, including plain files, because entries are not filtered to
            // folders.
            for (java.io.File child : children) {
                for (String formatString : formatStrings) {
                    directoryPaths.add(String.format(formatString, root.getAbsolutePath(), child.getName()));
                }
            }
        }

        return directoryPaths;
    }

    @Override
    public List<String> getSecondaryPaths() {
        // Same root-by-entry-by-template expansion as getCommonPaths, with eight templates under
        // Users, covering paths with and without AppData and the Low variants.
        List<String> directoryPaths = new ArrayList<String>();
        List<String> formatStrings = new ArrayList<String>();

        String format1 = "%sUsers" + FILE_SEPARATOR + "%s" + FILE_SEPARATOR + "Local" + FILE_SEPARATOR + "Microsoft" + FILE_SEPARATOR + "Windows" + FILE_SEPARATOR + "Temporary Internet Files" + FILE_SEPARATOR + "Content.IE5";
        String format2 = "%sUsers" + FILE_SEPARATOR + "%s" + FILE_SEPARATOR + "Local" + FILE_SEPARATOR + "Microsoft" + FILE_SEPARATOR + "Windows" + FILE_SEPARATOR + "Temporary Internet Files" + FILE_SEPARATOR + "Low" + FILE_SEPARATOR + "Content.IE5";
        String format3 = "%sUsers" + FILE_SEPARATOR + "%s" + FILE_SEPARATOR + "Roaming" + FILE_SEPARATOR + "Microsoft" + FILE_SEPARATOR + "Internet Explorer" + FILE_SEPARATOR + "UserData";
        String format4 = "%sUsers" + FILE_SEPARATOR + "%s" + FILE_SEPARATOR + "Roaming" + FILE_SEPARATOR + "Microsoft" + FILE_SEPARATOR + "Internet Explorer" + FILE_SEPARATOR + "UserData" + FILE_SEPARATOR + "Low";

        String format5 = "%sUsers" + FILE_SEPARATOR + "%s" + FILE_SEPARATOR + "AppData" + FILE_SEPARATOR + "Local" + FILE_SEPARATOR + "Microsoft" + FILE_SEPARATOR + "Windows" + FILE_SEPARATOR + "Temporary Internet Files" + FILE_SEPARATOR + "Content.IE5";
        String format6 = "%sUsers" + FILE_SEPARATOR + "%s" + FILE_SEPARATOR + "AppData" + FILE_SEPARATOR + "Local" + FILE_SEPARATOR + "Microsoft" + FILE_SEPARATOR + "Windows" + FILE_SEPARATOR + "Temporary Internet Files" + FILE_SEPARATOR + "Low" + FILE_SEPARATOR + "Content.IE5";
        String format7 = "%sUsers" + FILE_SEPARATOR + "%s" + FILE_SEPARATOR + "AppData" + FILE_SEPARATOR + "Roaming" + FILE_SEPARATOR + "Microsoft" + FILE_SEPARATOR + "Internet Explorer" + FILE_SEPARATOR + "UserData";
        String format8 = "%sUsers" + FILE_SEPARATOR + "%s" + FILE_SEPARATOR + "AppData" + FILE_SEPARATOR + "Roaming" + FILE_SEPARATOR + "Microsoft" + FILE_SEPARATOR + "Internet Explorer" + FILE_SEPARATOR + "UserData" + FILE_SEPARATOR + "Low";

        formatStrings.add(format1);
        formatStrings.add(format2);
        formatStrings.add(format3);
        formatStrings.add(format4);
        formatStrings.add(format5);
        formatStrings.add(format6);
        formatStrings.add(format7);
        formatStrings.add(format8);

        for (java.io.File root : java.io.File.listRoots()) {
            String basePath = root.getAbsolutePath() + "Users";
            java.io.File baseDirectory = new java.io.File(basePath);
            if ((baseDirectory == null) || (!baseDirectory.isDirectory())) {
                continue;
            }

            java.io.File[] children = baseDirectory.listFiles();
            if (children == null) {
                continue;
            }

            for (java.io.File child : children) {
                for (String formatString : formatStrings) {
                    directoryPaths.add(String.format(formatString, root.getAbsolutePath(), child.getName()));
                }
            }
        }

        return directoryPaths;
    }

    @Override
    public List<String> getVariantPaths() {
        // Same expansion with two templates under Documents and Settings, so each entry
        // contributes two paths.
        List<String> directoryPaths = new ArrayList<String>();
        List<String> formatStrings = new ArrayList<String>();

        String format1 = "%sDocuments and Settings" + FILE_SEPARATOR + "%s" + FILE_SEPARATOR + "Local Settings" + FILE_SEPARATOR + "Temporary Internet Files" + FILE_SEPARATOR + "Content.IE5";
        String format2 = "%sDocuments and Settings" + FILE_SEPARATOR + "%s" + FILE_SEPARATOR + "UserData";
        formatStrings.add(format1);
        formatStrings.add(format2);

        for (java.io.File root : java.io.File.listRoots()) {
            String basePath = root.getAbsolutePath() + "Documents and Settings";
            java.io.File baseDirectory = new java.io.File(basePath);
            if ((baseDirectory == null) || (!baseDirectory.isDirectory())) {
                continue;
            }

            java.io.File[] children = baseDirectory.listFiles();
            if (children == null) {
                continue;
            }

            for (java.io.File child : children) {
                for (String formatString : formatStrings) {
                    directoryPaths.add(String.format(formatString, root.getAbsolutePath(), child.getName()));
                }
            }
        }

        return directoryPaths;
    }

    @Override
    public List<String> expandPaths(List<String> partialPaths) {
        // The result holds absolute paths of existing index.dat files only, so candidate folders
        // that do not exist add nothing.
        List<String> indexPaths = new ArrayList<String>();

        // A null input yields an empty list rather than an exception.
        if (partialPaths != null) {
            for (String partialPath : partialPaths) {
                // A folder's own index.dat is added before the indexes of its history subfolders.
                java.io.File indexFile = indexFileIn(partialPath);
                if (indexFile != null) {
                    indexPaths.add(indexFile.getAbsolutePath());
                }

                // history subfolders (MSHist...) carry their own index.dat
                java.io.File[] children = new java.io.File(partialPath).listFiles();
                // Null also covers a partial path that is not a folder, so missing candidates are
                // passed over without error.
                if (children != null) {
                    for (java.io.File child : children) {
                        String fileName = child.getName();
                        Matcher matcher = historyPattern.matcher(fileName);
                        // find() accepts the pattern anywhere in the name, so a name such as
                        // MSHist012 or xMSHist matches.
                        if (!matcher.find()) {
                            continue;
                        }

                        // Only one level of subfolders is searched, and their order follows
                        // listFiles, which is not sorted.
                        indexFile = indexFileIn(child.getAbsolutePath());
                        if (indexFile != null) {
                            indexPaths.add(indexFile.getAbsolutePath());
                        }
                    }
                }
            }
        }

        return indexPaths;
    }

    @Override
    public List<String> getHomePaths() {
        // Its output depends on the paths getCurrentPaths supplies, and those are reduced to
        // existing index.dat files.
        return expandPaths(getCurrentPaths());
    }

    @Override
    public List<String> getFallbackPaths() {
        // Returns null, not an empty list, so a caller iterating the result must check for null.
        return null;
    }

    private java.io.File indexFileIn(String partialPath) {
        // For an input of C:\Cache this yields C:\Cache\index.dat, then tests that it is a regular
        // file.
        String indexPath = partialPath + FILE_SEPARATOR + "index.dat";
        java.io.File indexFile = new java.io.File(indexPath);
        // isFile is already false for a missing path, so a directory named index.dat is also
        // rejected.
        if (!indexFile.isFile() || !indexFile.exists()) {
            return null;
        }

        return indexFile;
    }

    public static void main(String[] args) {
        // Prints the operating system name, architecture and version, one per line, before running
        // the search.
        String osName = System.getProperty("os.name");
        String osArch = System.getProperty("os.arch");
        String osVersion = System.getProperty("os.version");
        System.out.println(osName);
        System.out.println(osArch);
        System.out.println(osVersion);

        IeCacheFinder finder = new IeCacheFinder();
        // The returned list is discarded, so running this prints nothing about the paths found.
        finder.getHomePaths();
    }
}
