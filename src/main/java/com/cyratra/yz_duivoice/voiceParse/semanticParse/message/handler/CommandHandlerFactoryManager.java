/*
 * Keeps one registry that maps topic keys to command handlers, and each handler reports its own
 * key through getSupperFlag. The no-argument registerMessageHandler fills the registry with a
 * fixed set of command handlers. Single handlers can also be added or removed by key, and
 * getMessageHandler returns the handler stored for a key. The map is static and the class has one
 * instance, so every caller of getInstance sees the same entries.
 */
package com.cyratra.yz_duivoice.voiceParse.semanticParse.message.handler;

import com.cyratra.yz_duivoice.voiceParse.semanticParse.Interface.IHandlerFactory;
import com.cyratra.yz_duivoice.voiceParse.semanticParse.command.handler.HandlerCloseMode;
import com.cyratra.yz_duivoice.voiceParse.semanticParse.command.handler.HandlerCloseScreen;
import com.cyratra.yz_duivoice.voiceParse.semanticParse.command.handler.HandlerDeviceCloseBt;
import com.cyratra.yz_duivoice.voiceParse.semanticParse.command.handler.HandlerDeviceControl;
import com.cyratra.yz_duivoice.voiceParse.semanticParse.command.handler.HandlerDeviceShutdown;
import com.cyratra.yz_duivoice.voiceParse.semanticParse.command.handler.HandlerLocalIot;
import com.cyratra.yz_duivoice.voiceParse.semanticParse.command.handler.HandlerOpenMode;
import com.cyratra.yz_duivoice.voiceParse.semanticParse.command.handler.HandlerOpenScreen;
import com.cyratra.yz_duivoice.voiceParse.semanticParse.command.handler.HandlerReminderInsert;
import com.cyratra.yz_duivoice.voiceParse.semanticParse.command.handler.HandlerReminderQuery;
import com.cyratra.yz_duivoice.voiceParse.semanticParse.command.handler.HandlerReminderRemove;
import com.cyratra.yz_duivoice.voiceParse.semanticParse.command.handler.HandlerVoiceInsert;

import java.util.HashMap;
import java.util.Map;

/**
 * 消息处理类管理类:有注册的方法，有移除的方法，还有根据key获取对应的处理方法
 */

public final class CommandHandlerFactoryManager {

    //单一的 CommandHandlerFactoryManager 实例对象
    private static final CommandHandlerFactoryManager instance =  new CommandHandlerFactoryManager();

    /**
     * Keys are the handlers' own flags; putting a handler whose flag is already present replaces
     * the earlier one, since HashMap.put overwrites.
     */
    private static Map<String, IHandlerFactory<String,String>> handlerMap = new HashMap<>();

    /**
     * No other instances can be made, so the instance field is the only manager.
     */
    private CommandHandlerFactoryManager() {}

    /**
     * 获取消息处理类的管理类对象
     */
    public static final CommandHandlerFactoryManager getInstance(){
            return instance;
    }

    /**
     *  根据字段dui 对应的key 获取消息处理器
     */
    public IHandlerFactory<String,String> getMessageHandler(String key) {
            return handlerMap.get(key);
    }

    /**
     *  根据字段dui 对应的key 注册消息处理器
     */
    public <T extends IHandlerFactory> void registerMessageHandler(T msgHandler){
            if(null != msgHandler){
                String key = ((IHandlerFactory<String, String>) msgHandler).getSupperFlag();
                handlerMap.put(key,msgHandler);
            }
    }

    /**
     *  根据字段dui 对应的key 移除消息处理器
     */
    public void removeMessageHandler(String key){
        handlerMap.remove(key);
    }

    /**
     *  根据dui指定好的key 注册不同的消息处理器
     */
    public <T extends  IHandlerFactory> void registerMessageHandler(){
            IHandlerFactory<String, String> handlerReminderQuery = new HandlerReminderQuery();
            handlerMap.put(handlerReminderQuery.getSupperFlag(),handlerReminderQuery);

            IHandlerFactory<String ,String> handlerReminderInsert = new HandlerReminderInsert();
            handlerMap.put(handlerReminderInsert.getSupperFlag(),handlerReminderInsert);


            IHandlerFactory<String ,String> handlerOpenScreen = new HandlerOpenScreen();
            handlerMap.put(handlerOpenScreen.getSupperFlag(),handlerOpenScreen);

            IHandlerFactory<String ,String> handlerOpenMode = new HandlerOpenMode();
            handlerMap.put(handlerOpenMode.getSupperFlag(),handlerOpenMode);

            IHandlerFactory<String ,String> handlerLocalIot = new HandlerLocalIot();
            handlerMap.put(handlerLocalIot.getSupperFlag(),handlerLocalIot);

            IHandlerFactory<String ,String> handlerDeviceShutdown = new HandlerDeviceShutdown();
            handlerMap.put(handlerDeviceShutdown.getSupperFlag(),handlerDeviceShutdown);

            IHandlerFactory<String ,String> handlerDeviceControl = new HandlerDeviceControl();
            handlerMap.put(handlerDeviceControl.getSupperFlag(),handlerDeviceControl);

            IHandlerFactory<String ,String> handlerDeviceCloseBt = new HandlerDeviceCloseBt();
            handlerMap.put(handlerDeviceCloseBt.getSupperFlag(),handlerDeviceCloseBt);

            IHandlerFactory<String ,String> handlerCloseScreen = new HandlerCloseScreen();
            handlerMap.put(handlerCloseScreen.getSupperFlag(),handlerCloseScreen);


            IHandlerFactory<String,String> handlerVoiceInsert = new HandlerVoiceInsert();
            handlerMap.put(handlerVoiceInsert.getSupperFlag(),handlerVoiceInsert);

            // Stored under the flag the handler reports, like the others; the variable name does
            // not decide the key.
            IHandlerFactory<String,String> handlerOpenOrCloseMode = new HandlerCloseMode();
            handlerMap.put(handlerOpenOrCloseMode.getSupperFlag(),handlerOpenOrCloseMode);


            IHandlerFactory<String,String> handlerReminderRemove = new HandlerReminderRemove();
            handlerMap.put(handlerReminderRemove.getSupperFlag(),handlerReminderRemove);
    }


}
