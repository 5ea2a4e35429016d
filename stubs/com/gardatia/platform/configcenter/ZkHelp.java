/*
 * 替代实现（stub）：平台配置中心 com.gardatia.platform.configcenter.ZkHelp 不随本库发布，
 * 此处仅提供本库调用的成员，由 zkclient 连接系统属性 zk.address 指定的 ZooKeeper（默认 127.0.0.1:2181）。
 */
package com.gardatia.platform.configcenter;

import org.I0Itec.zkclient.IZkDataListener;
import org.I0Itec.zkclient.ZkClient;
import org.I0Itec.zkclient.serialize.BytesPushThroughSerializer;

/**
 * ZooKeeper 配置读取帮助类，节点内容为原始字节（JSON 文本）
 */
public class ZkHelp {
    private static ZkHelp instance;
    private final ZkClient zkClient;

    private ZkHelp() {
        zkClient = new ZkClient(System.getProperty("zk.address", "127.0.0.1:2181"), 30000, 30000,
                new BytesPushThroughSerializer());
    }

    public static synchronized ZkHelp getInstance() {
        if (instance == null) {
            instance = new ZkHelp();
        }
        return instance;
    }

    /**
     * 订阅节点数据变化
     */
    public void subscribeDataChanges(String path, IZkDataListener listener) {
        zkClient.subscribeDataChanges(path, listener);
    }

    /**
     * 读取节点数据
     */
    public byte[] getValue(String path) {
        return zkClient.readData(path);
    }
}
