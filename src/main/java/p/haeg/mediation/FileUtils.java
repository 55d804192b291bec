/*
 * Provides static helpers that read and write small text files, creating the target directory on
 * write and reporting an IOException as null or false instead of throwing it.
 */
package p.haeg.mediation;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

    public class FileUtils {

        /**
         * Returns null only when the path is absent and mkdirs fails; an existing path is returned
         * even if it is a regular file.
         */
        public static File ensureDirectory(String path) {
            File dir = new File(path);
            if (!dir.exists()) {
                if (!dir.mkdirs()) {
                    return null;
                }
            }
            return dir;
        }
        public static String readFile(String directory, String fileName) throws Exception {

            File file = new File(directory, fileName);
            file.exists();


            try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
                StringBuilder builder = new StringBuilder();
                String line;

                // readLine strips line endings and each line gets "\n" appended, so non-empty
                // output always ends with a newline and "\r\n" files come back with "\n"; an empty
                // file yields "".
                while ((line = reader.readLine()) != null) {
                    builder.append(line).append("\n");
                }

                return builder.toString();

            } catch (IOException e) {
                return null;
            }
        }
        /**
         * The parameter order is directory, content, fileName, unlike readFile's. An empty
         * fileName returns false even after the directory may have been created, and FileWriter
         * truncates any existing file.
         */
        public static boolean writeFile(String directory, String content, String fileName) {


            final File certificateDir = ensureDirectory(directory);

            if (certificateDir == null) {
                return false;
            }

            if (TextUtils.isEmpty(fileName)) {
                return false;
            }

            final File file = new File(certificateDir, fileName);

            try (BufferedWriter writer = new BufferedWriter(new FileWriter(file))) {
                writer.write(content);
                writer.flush();
                return true;
            } catch (IOException e) {
                return false;
            }
        }
    }
