/*
 * IPC stub whose handleMessage() starts the owning KMQService's services through the static
 * startServices.
 */
package com.drarivik.ShouJiKongService.service;

/**
 * 消息队列服务的接口实现，调用时启动服务
 * 
 */
public final class MQStartTask extends IKMQStub {
	final KMQService service;

	/**
	 * 构造函数
	 * @param service 所属的服务
	 */
	public MQStartTask(KMQService service) {
		this.service = service;
	}

	@Override
	public final void handleMessage() {
		KMQService.startServices(service);
	}
}
