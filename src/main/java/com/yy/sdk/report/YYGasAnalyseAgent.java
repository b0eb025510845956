/*
 * Configures the "gas" reporting agent: each setter queues a Task on the task engine that merges
 * the current session into the builder, sets one field and rebuilds the session. Session changes
 * therefore happen on the engine worker in call order. If the game code or service zone is changed
 * to a value other than the non-empty one already in the builder, a new session is started first.
 * setDefaultStrategy queues a check that the game code is set before the base class runs.
 */
package com.yy.sdk.report;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import com.yy.sdk.report.engine.Task;
import com.yy.sdk.report.entity.StrategyEnum;

public class YYGasAnalyseAgent extends YYBaseAnalyseAgent {

	public YYGasAnalyseAgent(Context mContext) {
		super(mContext);
	}

	/**
	 * 设置上传策略
	 * 
	 * @param strategy
	 */
	@Override
	@SuppressLint("Assert")
	public void setDefaultStrategy(StrategyEnum strategy) {
		// Queued before the base strategy call. The exception is thrown on the engine's worker
		// thread, where TaskExcutor logs it and keeps running, so the caller is never interrupted.
		mTaskEngine.add(new Task("assert gam.") {

			@Override
			public void execute() {
				if (TextUtils.isEmpty(session.getGam())) {
					throw new RuntimeException("please setGameCode() before setDefaultStrategy()");
				}
			}

		});
		super.setDefaultStrategy(strategy);
	}

	/**
	 * 设置游戏区服信息
	 */
	@Override
	public void setGameServiceZone(final String gameZone) {
		// The builder value is read on the calling thread when the call is made. An empty value
		// has nothing to replace, so no new session is started.
		if (!TextUtils.isEmpty(sessionBuilder.getGse()) && !sessionBuilder.getGse().equals(gameZone)) {
			createNewSession("setGameServiceZone");
		}

		mTaskEngine.add(new Task("setGameServiceZone()") {
			@Override
			public void execute() {
				sessionBuilder.mergeFrom(session);
				sessionBuilder.setGse(gameZone);
				session = sessionBuilder.build();
			}
		});
	}

	/**
	 * 设置游戏代码
	 */
	@Override
	public void setGameCode(final String gameCode) {
		if (!TextUtils.isEmpty(sessionBuilder.getGam()) && !sessionBuilder.getGam().equals(gameCode)) {
			createNewSession("setGameCode");
		}
		mTaskEngine.add(new Task("setGameCode()") {
			@Override
			public void execute() {
				sessionBuilder.mergeFrom(session);
				sessionBuilder.setGam(gameCode);
				session = sessionBuilder.build();
			}
		});

	}

	@Override
	public void setReference(final String ref) {
		mTaskEngine.add(new Task("setReference()") {

			@Override
			public void execute() {
				sessionBuilder.mergeFrom(session);
				sessionBuilder.setRef(ref);
				session = sessionBuilder.build();
			}

		});

	}

	@Override
	public void setRefDescription(final String refdes) {
		mTaskEngine.add(new Task("setRefDescription()") {

			@Override
			public void execute() {
				sessionBuilder.mergeFrom(session);
				sessionBuilder.setRefDesc(refdes);
				session = sessionBuilder.build();
			}

		});

	}

	@Override
	protected void initParams(Context mContext) {
		super.initParams(mContext);
		sessionBuilder.setDty("gas");
		session = sessionBuilder.build();
	}

	@Override
	public String getDataType() {
		return "gas";
	}

}
