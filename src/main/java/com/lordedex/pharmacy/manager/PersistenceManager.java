/*
 * Stores serializable objects in private app files named by key, and tracks each key's period
 * through PreferenceManager. putObject serializes the object with save and then records the
 * period, which is TIME_FOREVER by default. getObject asks PreferenceManager to check the period,
 * then either deserializes the file with load or deletes it and returns null. Errors during
 * writing or reading are printed rather than thrown, so a failed read also yields null.
 */
package com.lordedex.pharmacy.manager;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/** PersistenceManager类是一个持久化管理器，用于将对象持久化到设备的存储空间中。
 * 它基于Java对象序列化和输入输出流，并使用了PreferenceManager类来管理对象的过期时间。以下是该类的主要方法解释：

 getInstance(Context context)：获取PersistenceManager的单例实例。
 putObject(String key,Object object)/putObject(String key,Object object,long period)：
 将指定的对象持久化到设备存储空间中，以指定的key为标识。
 同时通过PreferenceManager记录该key的有效期，以便后续读取时可以检查过期时间。
 getObject(String key)：从设备存储空间中获取指定key标识的对象。在获取对象之前，先检查该对象是否过期，如果已经过期，将其删除并返回null。
 save(String key,Object object)：将指定的对象持久化到设备存储空间中，以指定的key为标识。该方法使用了Java对象序列化和输入输出流来将对象持久化。
 load(String key)：从设备存储空间中获取指定key标识的对象。该方法使用了Java对象序列化和输入输出流来读取对象。
 delete(String key)：从设备存储空间中删除指定key标识的对象。 **/


// 持久化管理类
public class PersistenceManager implements Constants {
    /**
     * Created on the first getInstance call and keeps that caller's application context; contexts
     * passed to later calls are not used.
     */
    private static PersistenceManager instance;
    // 持久化管理类的上下文
    private Context mContext;

    // 获取持久化管理类的实例
    public static synchronized PersistenceManager getInstance(Context context) {
        // 如果实例为空，则创建一个新的实例
        if (instance == null) {
            instance = new PersistenceManager(context);
        }
        return instance;
    }

    // 构造函数，用于初始化mContext变量
    private PersistenceManager(Context context) {
        // 获取应用程序上下文
        mContext = context.getApplicationContext();
    }

    public void putObject(String key,Object object){
        putObject(key,object,TIME_FOREVER);
    }
    public void putObject(String key,Object object,long period){
        // The file is written before the period is recorded, and the period is recorded even if
        // save fails.
        save(key,object);
        PreferenceManager.getInstance(mContext).putPeriod(key,period);
    }
    public Object getObject(String key){
        // The file is read only when the period check passes; otherwise it is removed, so stale
        // data does not stay on disk.
        if(PreferenceManager.getInstance(mContext).checkPeriod(key)){
            return load(key);
        }   
        delete(key);
        return null;
    }
    private void save(String key,Object object){
        ObjectOutputStream output = null;
        FileOutputStream outputStream = null;
        try {
            // MODE_PRIVATE replaces any existing file for this key. An object that is not
            // Serializable makes writeObject throw an IOException, which is only printed.
            outputStream = mContext.openFileOutput(key,Context.MODE_PRIVATE);
            output = new ObjectOutputStream(outputStream);
            output.writeObject(object);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                // Closing the object stream first flushes its buffered bytes into the file stream
                // before that stream is closed.
                if(output != null) output.close();
                if(outputStream != null) outputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }   
    }
    private Object load(String key){
        Object object = null;
        ObjectInputStream input = null;
        FileInputStream inputStream = null;
        try {
            inputStream = mContext.openFileInput(key);
            input = new ObjectInputStream(inputStream);
            // A missing file, a corrupt stream or a class that cannot be found all leave object as
            // null.
            object = input.readObject();
        }catch (FileNotFoundException e) {
            e.printStackTrace();
        }catch (IOException e) {
            e.printStackTrace();
        }catch (ClassNotFoundException e) {
            e.printStackTrace();
        }finally {
            try {
                if(input != null) {
                    input.close();
                }
                if(inputStream != null) {
                    inputStream.close();
                }
            }catch (IOException e) {
                e.printStackTrace();
            }
        }
        return object;
    }
    private void delete(String key){
        // getFileStreamPath points to the same private file that openFileOutput and openFileInput
        // use for this key.
        File file = mContext.getFileStreamPath(key);
        if(file.exists()){
            file.delete();
        }
    }
}
