/*
 * Reads directories and classpath resources. It can list a filesystem directory, load a resource
 * as one string, as lines, or as a query with comment lines removed, and list the entries under a
 * resource path. Each method handles failure in its own way: getPaths throws,
 * getStringFromResources returns empty, and getStringsFromResources logs and returns an empty
 * list, which makes getAqlFromResources throw. getFilesFromResources first treats the resource as
 * inside a jar; if that fails, it lists the resource directory on disk.
 */
package sx.microservices.framework.util;

import com.arangodb.internal.util.IOUtils;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Optional;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sx.microservices.framework.error.OperationException;
import sx.microservices.framework.error.ParameterException;

public final class FileUtils {

  private static final Logger log = LoggerFactory.getLogger(FileUtils.class);

  public static List<Path> getPaths(String pathToDir) {
    // try-with-resources closes the directory stream. Any failure, not only a missing directory,
    // becomes the same not-found error.
    try (Stream<Path> stream = Files.list(Path.of(pathToDir))) {
      return stream.collect(Collectors.toList());
    } catch (Exception e) {
      throw new ParameterException("Dir '{}' not found!", pathToDir);
    }
  }

  public static Optional<String> getStringFromResources(String relativePath) {
    // log.getClass() is the logger implementation's class, so the resource is looked up through
    // that class's loader rather than the loader of FileUtils.
    try (InputStream inputStream = log.getClass().getClassLoader().getResourceAsStream(relativePath)) {
      String result = IOUtils.toString(inputStream, StandardCharsets.UTF_8.name());
      // Lines are joined with no separator, so "a\nb" gives "ab", and any carriage return before a
      // newline remains.
      return Stream.of(result.split("\n"))
          .reduce((s1, s2) -> s1 + s2);
    } catch (Exception e) {
      return Optional.empty();
    }
  }

  public static List<String> getStringsFromResources(String relativePath) {
    try (InputStream inputStream = log.getClass().getClassLoader().getResourceAsStream(relativePath)) {
      String result = IOUtils.toString(inputStream, StandardCharsets.UTF_8.name());
      // Splitting on \n alone keeps any \r at line ends, and split drops trailing empty lines.
      return Arrays.asList(result.split("\n"));
    } catch (Exception e) {
      log.warn(e.getMessage());
      return Collections.emptyList();
    }
  }

  /**
   * Drops lines whose trimmed text starts with // and rejoins the rest with \n. If no line
   * remains, including when the resource could not be read, it throws ParameterException.
   */
  public static String getAqlFromResources(String relativePath) {
    return getStringsFromResources(relativePath).stream()
        .filter(s -> !s.trim().startsWith("//"))
        .reduce((s1, s2) -> s1 + "\n" + s2)
        .orElseThrow(() -> new ParameterException("File '{}' not found!", relativePath));
  }

  public static List<File> getFilesFromResources(String path) {
    try {
      // A null resource fails on getPath and is handled by the fallback, which logs a warning and
      // returns an empty list.
      URL resource = FileUtils.class.getClassLoader().getResource(path);
      // For example, "file:/x/my%20app.jar!/schemas" becomes "/x/my app.jar".
      String jarPath = URLDecoder.decode(resource.getPath().replace("+", "%2B"), StandardCharsets.UTF_8)
          .replaceFirst("[.]jar[!].*", ".jar")
          .replaceFirst("file:", "");
      // If the decoded path is not a jar file, opening it fails and control moves to the directory
      // fallback.
      try (JarFile jar = new JarFile(jarPath)) {
        List<File> files = new ArrayList<>();
        Enumeration<JarEntry> entries = jar.entries();

        while (entries.hasMoreElements()) {
          JarEntry e = entries.nextElement();
          String schemaPath = e.toString();
          // Entry names are matched by prefix, so "schemas" also matches "schemas-old/x". The File
          // objects hold names relative to the jar root, not paths on disk.
          if (schemaPath.startsWith(path)) {
            files.add(new File(schemaPath));
          }
        }
        return files;
      }
    } catch (Exception e) {
      // Not running from a jar: list the resource directory instead
      try {
        URL resource = FileUtils.class.getClassLoader().getResource(path);
        if (resource == null) {
          log.warn("Path provided doesn't exist as resource: {}", path);
          return Collections.emptyList();
        }
        // listFiles is not recursive. It returns null when the URL is not a directory, so
        // Arrays.asList fails and the failure is reported as OperationException.
        File[] files = new File(resource.toURI()).listFiles();
        return Arrays.asList(files);
      } catch(Exception e1) {
        // The message comes from the first (jar) failure, while the second failure is attached as
        // the cause.
        throw new OperationException(e.getMessage(), e1);
      }
    }
  }

  private FileUtils() {
    throw new UnsupportedOperationException(
        "This is a utility class and cannot be instantiated");
  }
}
