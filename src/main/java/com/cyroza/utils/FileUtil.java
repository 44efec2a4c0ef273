/*
 * Appends to, reads, counts and trims plain text files. The folder path and file name are joined
 * by plain string concatenation, so the folder path needs its own trailing separator. writeToFile
 * and getFileContent create the folder and file when either is missing, while
 * getFileFirstLineContent, deleteFileContent and getLineNumber only act on a file that already
 * exists. Most I/O failures are caught, then logged or printed, and become an empty or zero result
 * instead of being thrown.
 */
package com.cyroza.utils;

import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.regex.Pattern;

public class FileUtil {

    private static final String TAG = "FileUtils";

    /**
     * 将内容追加写入到指定文件末尾
     *
     * @param strContent 内容
     * @param filePath   文件夹路径
     * @param fileName   文件名
     */
    public static void writeToFile(String strContent, String filePath, String fileName) {

        // Declared outside the inner try so that the finally block can still close it when seek or
        // write throws.
        RandomAccessFile raf = null;
        try {
            //生成文件夹之后，再生成文件，不然会出错
            File fileDir = new File( filePath );
            if (!fileDir.exists()) {
                // mkdirs creates the missing parent folders too.
                fileDir.mkdirs();
            }

            // No separator is added here, so "dir/" plus "a.txt" gives "dir/a.txt", while "dir"
            // plus "a.txt" gives "dira.txt".
            File fileText = new File( filePath+fileName );
            if (!fileText.exists()) {
                // If this throws, for example because the folder could not be made, the outer
                // catch ends the method silently and nothing is written.
                fileText.createNewFile();
            }

            //向文件写入内容
            try {
                raf = new RandomAccessFile( fileText,"rw");
                // Seeking to the current length makes every call append rather than overwrite: a
                // 10-byte file receives the new bytes at offset 10, and a new file at offset 0.
                raf.seek( fileText.length() );
                // getBytes() without a charset encodes with the platform default charset, which is
                // UTF-8 on Android.
                raf.write(strContent.getBytes());
                raf.close();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Covers the case where seek or write threw before the close above; closing a
                // RandomAccessFile that is already closed has no effect.
                if(raf != null){
                    raf.close();
                }
            }
        } catch (IOException e) {
            // 创建文件或关闭文件失败时静默返回
        }
    }

    /**
     * 读取文件中的全部内容，文件不存在时会先创建
     */
    public static String getFileContent(String filePath ,String filename) {
        BufferedReader input=null;
        try {
            StringBuffer buffer = new StringBuffer("");

            String path = filePath+filename;
            File fileDir = new File( filePath );
            if (!fileDir.exists()) {
                fileDir.mkdirs();
            }

            File fileText = new File(path );
            // A missing file is created empty here, so the read below returns "" instead of
            // failing.
            if (!fileText.exists()) {
                fileText.createNewFile();
            }

            input = new BufferedReader(new FileReader(fileText));
            String line;
            while ((line = input.readLine()) != null) {
                // Every line gets "\n" appended, so "\r\n" endings come back as "\n" and a
                // non-empty result always ends with a newline: "a\r\nb" returns "a\nb\n".
                buffer.append(line).append("\n");
            }
            input.close();
            return buffer.toString();
        } catch (Exception e) {
            // Any exception, including a failure to create the folder or file, is only logged, and
            // the method then returns "".
            Log.i(TAG, "文件不存在"+e.toString());
        } finally {
            if (input!= null) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return "";
    }
    /**
     * 读取文件中的第一行内容
     */
    public static String getFileFirstLineContent(String filePath ,String filename) {
        String path = filePath+filename;
        File file=new File(path);
        try {
            BufferedReader br = new BufferedReader(
                    new InputStreamReader(new FileInputStream(file)));
            // 读取第一行
            String firstLine = br.readLine();
            br.close(); // 关闭
            // For an empty file readLine gives null, so null is returned here, while a missing or
            // unreadable file lands in the catch and gives "".
            return firstLine;
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return "";
    }

    /**
     * 删除指定文件中的前若干行非空内容
     */
    public static void deleteFileContent(String filePath,String fileName,int count){
          String path = filePath+fileName;
       File file=new File(path);

      if(file.exists()  ){
          // An existing empty file is left untouched and nothing is rewritten.
          if(file.exists() && file.length() == 0){
              Log.i(TAG, "文件无内容");
              return;
          }

          try {
              ArrayList<String> lines = new ArrayList<>();
              FileInputStream fileInputStream = new FileInputStream(file);
              BufferedReader bufferedReader = new BufferedReader(
                      new InputStreamReader(fileInputStream));
              String readLine;
              while ((readLine = bufferedReader.readLine()) != null) {
                  //行中含空格时，去除行中所有空白字符
                  if (readLine.contains(" ")) {
                      // Only lines that contain a space go through this regex, which strips every
                      // whitespace character, so "a b\tc" becomes "abc"; a line made only of tabs
                      // contains no space, stays as it is, and is kept.
                      readLine = Pattern.compile("\\s*|\t|\r|\n").matcher(readLine).replaceAll("");
                  }
                  //判断字符串是不是空行
                  if (!readLine.equals("")) {
                      System.out.println(readLine);
                      // Only non-empty lines reach the list, so blank lines do not count toward
                      // count and are not written back.
                      lines.add(readLine);
                      Log.i(TAG,"提交 "+lines.size());
                  }
              }

              bufferedReader.close();
              fileInputStream.close();

              // 分别判断文件的行数和我需要删的行数，当行数比需要删的行数少时，删去文件中所有的内容
              if (lines.size() > count) {
                  // Each removal at index 0 shifts the rest down: 5 kept lines with count 2 leave
                  // 3. A count of 0 or less removes nothing.
                  for (int i = 0; i < count; i++) {
                      Log.e(TAG, "deleteFileContent: "+ i);
                      lines.remove(0);  //当行数超过count后会删除前count行的内容
                  }
              } else {
                  // Taken when there are at most count lines, equality included, so 2 lines with
                  // count 2 empty the list. The size is copied first because the list shrinks
                  // inside the loop.
                  int size = lines.size();
                  for (int i = 0; i < size; i++) {
                      Log.e(TAG, "deleteFileContent: "+ i);
                      lines.remove(0);  //行数少于count后会删除全部内容
                  }
              }

              // FileOutputStream without append truncates the file, so the kept lines replace all
              // of the old content, blank lines and stripped whitespace included.
              FileOutputStream fOut = new FileOutputStream(file);
              OutputStreamWriter outputStreamWriter = new OutputStreamWriter(fOut);
              BufferedWriter bufferedWriter = new BufferedWriter(outputStreamWriter);
              if (lines.size() != 0 ){
                  for (String line:lines) {
                      bufferedWriter.write(line);
                      // newLine writes the system line separator, so the rewritten file uses that
                      // line ending whatever ending it had before.
                      bufferedWriter.newLine();
                      System.out.println(line);
                  }
              } else if (lines.size() == 0 ){
                  // Writes nothing, so the truncated file stays at zero bytes.
                  bufferedWriter.write("");
              }

              bufferedWriter.flush();
              bufferedWriter.close();
          } catch (Exception e) {

          }
      }else{
          // Reached only when the file does not exist; nothing is created.
          Log.i(TAG, "文件无内容");
      }
    }

    /**
     * 获取指定文件中的行数
     */
    public static long getLineNumber(String filePath ,String filename) {
        String path = filePath+filename;
        File file=new File(path);
        long lines = 0;

        // A missing file gives 0 and is not created.
        if (file.exists()) {
            try {
                FileReader in = new FileReader(file);
                LineNumberReader reader = new LineNumberReader(in);
                // Reading every line counts the lines, a last one without a terminator included,
                // so an empty file gives 0 and both "a\nb" and "a\nb\n" give 2.
                while (reader.readLine() != null) {
                }
                lines = reader.getLineNumber();
                in.close();
                reader.close();
                return lines;
            } catch (IOException e) {
                e.printStackTrace();
                // A read failure also gives 0, so callers cannot tell it apart from an empty file.
                return 0;
            }
        }
        return lines;
    }
}
