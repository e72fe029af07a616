/*
 * Downloads the content behind a URL into memory and reads it twice as a zip archive. The first
 * pass finds the mule-deploy.properties entry and splits its config.resources value on commas. The
 * second pass finds the first entry whose name is in that list and builds a runtime application
 * model from it through MuleAppHelper. The result is wrapped with a name, which is the local file
 * path when the URL maps to a file and the URL text otherwise. An empty Optional results when the
 * properties entry, its key or a matching config entry is absent.
 */
package org.mule.datasense.api.metadataprovider;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Optional;
import java.util.Properties;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.mule.runtime.api.exception.MuleRuntimeException;

/**
 * Creates an ApplicationModel from a URL pointing to a zipped Mule application, loading the config resources listed in its
 * mule-deploy.properties.
 *
 */
public class ApplicationModelFromUrl extends BaseApplicationModelFactory {

  /**
   * Both timeouts are in milliseconds, so an unresponsive server fails the download after about
   * five seconds instead of blocking indefinitely.
   */
  private static final int CONNECT_TIMEOUT = 5000;
  private static final int READ_TIMEOUT = 5000;

  private static final String MULE_DEPLOY_PROPERTIES = "mule-deploy.properties";
  private static final String CONFIG_RESOURCES = "config.resources";

  private byte[] readToBuffer(URL url) throws IOException {
    InputStream inputStream = null;
    try {
      URLConnection urlConnection = url.openConnection();
      urlConnection.setConnectTimeout(CONNECT_TIMEOUT);
      urlConnection.setReadTimeout(READ_TIMEOUT);

      // The whole archive is kept as a byte array because a ZipInputStream cannot be rewound, and
      // the bytes are scanned once for the properties and again for the configs.
      inputStream = new BufferedInputStream(urlConnection.getInputStream());
      ByteArrayOutputStream bufferOutputStream = new ByteArrayOutputStream();
      IOUtils.copy(inputStream, bufferOutputStream);
      return bufferOutputStream.toByteArray();
    } finally {
      // closeQuietly accepts null, so this is reached cleanly even when openConnection or
      // getInputStream throws before the stream is assigned.
      IOUtils.closeQuietly(inputStream);
    }
  }

  private Optional<Stream<String>> findConfigsFromDeployProperties(byte[] buffer) throws IOException {
    Optional<Stream<String>> configsOptional = Optional.empty();

    ZipInputStream zipInputStream = new ZipInputStream(new ByteArrayInputStream(buffer));
    ZipEntry entry;
    while ((entry = zipInputStream.getNextEntry()) != null) {
      // Names are compared exactly, so only an entry at the archive root matches, not one in a
      // subfolder.
      if (!MULE_DEPLOY_PROPERTIES.equals(entry.getName())) {
        continue;
      }

      Properties properties = new Properties();
      properties.load(zipInputStream);
      String configResources = properties.getProperty(CONFIG_RESOURCES);
      if (configResources != null) {
        // StringUtils.split drops empty tokens but does not trim, so "a.xml,,b.xml" yields a.xml
        // and b.xml, while "a.xml, b.xml" yields " b.xml", which matches no entry name.
        configsOptional = Optional.of(Stream.of(StringUtils.split(configResources, ",")));
      }
      // Only the first properties entry is read; if it lacks config.resources the result stays
      // empty.
      break;
    }

    return configsOptional;
  }

  private Optional<org.mule.runtime.config.internal.model.ApplicationModel> readConfigs(Stream<String> configs, byte[] buffer)
      throws IOException {
    Optional<org.mule.runtime.config.internal.model.ApplicationModel> result = Optional.empty();
    // The set removes duplicate names and gives constant-time membership checks while the zip is
    // scanned.
    Set<String> configsSet = configs.collect(Collectors.toSet());

    ZipInputStream zipInputStream = new ZipInputStream(new ByteArrayInputStream(buffer));
    ZipEntry entry;
    while ((entry = zipInputStream.getNextEntry()) != null) {
      String name = entry.getName();
      if (configsSet.contains(name)) {
        // Returns on the first listed entry in archive order, so only one config is loaded even
        // when several are listed; checked exceptions are wrapped because the lambda cannot throw
        // them.
        return MuleAppHelper.loadConfigLines(zipInputStream)
            .map(configLine -> {
              try {
                return MuleAppHelper.loadApplicationModel(configLine, name);
              } catch (Exception e) {
                throw new MuleRuntimeException(e);
              }
            });
      }
    }

    return result;
  }

  private Optional<org.mule.runtime.config.internal.model.ApplicationModel> processZip(byte[] buffer) throws IOException {
    return findConfigsFromDeployProperties(buffer)
        .map(configs -> {
          try {
            return readConfigs(configs, buffer);
          } catch (IOException e) {
            throw new MuleRuntimeException(e);
          }
        }).orElse(Optional.empty());
  }

  @Override
  public Optional<org.mule.datasense.api.metadataprovider.ApplicationModel> create(URL url) throws Exception {
    // FileUtils.toFile returns null for non-file URLs, so file:/tmp/app.zip is named /tmp/app.zip
    // while an http URL keeps its full text.
    return processZip(readToBuffer(url))
        .map(applicationModel -> new DefaultApplicationModel(
            FileUtils.toFile(url) != null ? FileUtils.toFile(url).getPath() : url.toString(), applicationModel));
  }

}
