/*
 * Holds one shared instance that stores a logic factory, a DAO factory and an application
 * environment. Callers install these through the setters and read them through the getters. Each
 * getter returns null until its setter has been called, so setup must run before any lookup.
 */
package jp.co.velmetia.picutecommon.model;

import jp.co.velmetia.picutecommon.model.dao.base.AbstractDaoFactory;
import jp.co.velmetia.picutecommon.model.logic.base.AbstractAppEnvironment;
import jp.co.velmetia.picutecommon.model.logic.base.AbstractLogicFactory;

/**
 * プログラム全体のファクトリ・クラス。
 */
public final class AppFactory {

    /** 自身クラスインスタンス */
    private static AppFactory instance = null;

    /** ロジック・ファクトリ */
    private AbstractLogicFactory logicFactory;

    /** DAOファクトリ */
    private AbstractDaoFactory daoFactory;

    /** 実行環境 */
    private AbstractAppEnvironment environment;

    /**
     * プライベート・コンストラクタ。<br>
     * シングルトンパターン用（new不可）。
     */
    private AppFactory() {
    }

    /**
     * インスタンス取得。<br>
     * @return AppFactoryインスタンス
     */
    public static AppFactory getInstance() {
        // The instance is created on the first call, and every later call returns that same
        // object. Values set through it therefore last as long as the loaded class.
        if (instance == null) {
            instance = new AppFactory();
        }
        return instance;
    }

    /**
     * ロジックファクトリ取得。<br>
     * @return LogicFactoryインスタンス
     */
    public AbstractLogicFactory getLogicFactory() {
        // Returns null until setLogicFactory has been called.
        return logicFactory;
    }

    /**
     * DAOファクトリ取得。<br>
     * @return DaoFactoryインスタンス
     */
    public AbstractDaoFactory getDaoFactory() {
        return daoFactory;
    }

    /**
     * 実行環境取得。<br>
     * @return AbstractAppEnvironmentインスタンス
     */
    public AbstractAppEnvironment getEnvironment() {
        return environment;
    }

    /**
     * ロジックファクトリ設定。<br>
     * @param newLogicFactory newLogicFactory
     */
    public void setLogicFactory(AbstractLogicFactory newLogicFactory) {
        // Replaces any earlier value for every caller that shares the instance, and accepts null.
        this.logicFactory = newLogicFactory;
    }

    /**
     * DAOファクトリ設定。<br>
     * @param newDaoFactory newDaoFactory
     */
    public void setDaoFactory(AbstractDaoFactory newDaoFactory) {
        this.daoFactory = newDaoFactory;
    }

    /**
     * 実行環境設定。<br>
     * @param newEnvironment newEnvironment
     */
    public void setEnvironment(AbstractAppEnvironment newEnvironment) {
        this.environment = newEnvironment;
    }

}
