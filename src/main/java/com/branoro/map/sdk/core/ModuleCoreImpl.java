/*
 * Keeps the local module catalogue, the user session and the installed module packages in step
 * with the REST back end. Login calls build a sorted, signed parameter map, then store the
 * returned keys and user through MapSDK and UserDao. Widget calls rewrite the ModuleDao and
 * CategoryDao tables inside one ORMLite transaction and can queue downloads. Downloads go through
 * FileDownloader with one shared listener, and install unpacks or converts each module. Numeric
 * states are written to ModuleDao and posted on EventBus at every step. init must run before any
 * other method, and release tears down what init built.
 */
package com.branoro.map.sdk.core;

import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.gson.Gson;
import com.j256.ormlite.misc.TransactionManager;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloader;
import com.drarezo.filedownloader.DownloadCleanupListener;
import com.drarezo.filedownloader.DownloadManager;
import com.drarezo.http.result.Result;
import com.drarezo.log.MLog;
import com.drarezo.mam.MamSdk;
import com.drarezo.mam.R;
import com.drarezo.muc.rx.ResultTransformer;
import com.drarezo.util.FileUtils;
import com.drarezo.util.SqlUtil;
import com.drarezo.util.crypto.EncryptUtil;
import com.branoro.common.sdk.util.DeviceInfoUtil;
import com.branoro.common.sdk.util.FileCopeTool;
import com.branoro.common.sdk.util.URL;
import com.branoro.common.sdk.util.ZipUtils;
import com.branoro.map.sdk.MapSDK;
import com.branoro.map.sdk.bean.AfterGetWidgets;
import com.branoro.map.sdk.bean.ModuleBean;
import com.branoro.map.sdk.bean.ModuleCore;
import com.branoro.map.sdk.database.MamOpenHelper;
import com.branoro.map.sdk.database.dao.CategoryDao;
import com.branoro.map.sdk.database.dao.ModuleDao;
import com.branoro.map.sdk.database.dao.ModuleHistoryDao;
import com.branoro.map.sdk.database.dao.UserDao;
import com.branoro.map.sdk.event.LoginEvent;
import com.branoro.map.sdk.event.MdEvent;
import com.branoro.map.sdk.event.RefreshModuleFailEvent;
import com.branoro.map.sdk.event.RefreshModuleProgressEvent;
import com.branoro.map.sdk.model.CategoryInfo;
import com.branoro.map.sdk.model.MapUserInfo;
import com.branoro.map.sdk.model.ModuleHistoryInfo;
import com.branoro.map.sdk.model.ModuleInfo;
import com.branoro.map.sdk.rest.result.GetWidgets;
import com.branoro.map.sdk.rest.result.MapObserver;
import com.branoro.map.sdk.rest.result.PwdLogin;

import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.internal.functions.Functions;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.net.SocketTimeoutException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.SSLException;

import org.greenrobot.eventbus.EventBus;
import org.reactivestreams.Subscription;

public class ModuleCoreImpl implements ModuleCore {
    private ModuleDao mModuleDao;
    private CategoryDao mCategoryDao;
    private ModuleHistoryDao mModuleHistoryDao;
    private Context context;
    /**
     * Holds every subscription and observer started here, so that release can dispose of them
     * together. It is created in init, so any call that adds to it before init throws
     * NullPointerException.
     */
    private CompositeDisposable mCompositeDisposable;
    private DownloadCleanupListener mMideaFileDownloadListener;
    /**
     * Counts the install pipelines (unZipH5, installOther) that are subscribed and not yet
     * cancelled or terminated. It goes up on subscribe and down on cancel or terminate, and it
     * never drops below zero. hasLongTimeTask reads it.
     */
    private AtomicInteger mZipCount;
    /**
     * Copied once from MapSDK.isAuto_update_all() in init, so a later change to that setting takes
     * effect only after init runs again.
     */
    private boolean autoUpdateAll;

    /**
     * Only stores the context. DAOs, the counter and the listener do not exist until init is
     * called.
     */
    public ModuleCoreImpl(Context context) {
        this.context = context;
    }

    /**
     * Creates every collaborator the other methods use. The anonymous listener reads mModuleDao
     * through the enclosing instance when a callback fires, so it sees whatever the field holds at
     * that moment, not a copy taken here.
     */
    @Override
    public void init() {
        mCompositeDisposable = new CompositeDisposable();
        mZipCount = new AtomicInteger(0);
        mModuleDao = ModuleDao.getInstance(context);
        mCategoryDao = CategoryDao.getInstance(context);
        mModuleHistoryDao = ModuleHistoryDao.getInstance(context);
        mMideaFileDownloadListener = getModuleDownloadListener();
        autoUpdateAll = MapSDK.isAuto_update_all();
    }

    /**
     * Builds the single listener shared by every task that update queues. Each callback casts
     * task.getTag() to ModuleInfo, so every task using it must carry the module as its tag, as
     * update sets.
     */
    @NonNull
    private DownloadCleanupListener getModuleDownloadListener() {
        return new DownloadCleanupListener() {

            // Posts state 6 for the UI. The database write is skipped when the tagged object
            // already reports 6, for example after addFavorite has called module.setState(6) on
            // it.
            @Override
            protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                ModuleInfo module = (ModuleInfo) task.getTag();
                MLog.i(module.getName() + " download pending");
                EventBus.getDefault().post(new RefreshModuleProgressEvent(6, module));
                if (module.getState() != 6)
                    mModuleDao.setState(module.getIdentifier(), 6);

            }

            // When the download begins, the package left by the previous version is removed. The
            // old path is built from getOldVersion, which unZipH5 sets after a successful install.
            @Override
            protected void started(BaseDownloadTask task) {
                ModuleInfo module = (ModuleInfo) task.getTag();
                MLog.i(module.getName() + " download started");
                String newPackagePath;
                String oldPackagePath;
                if (module.isNative()) {
                    newPackagePath = URL.getModuleNativePath(module.getIdentifier(), module.getVersion());
                    oldPackagePath = URL.getModuleNativePath(module.getIdentifier(), module.getOldVersion());
                } else {
                    newPackagePath = URL.getModuleZipPath(module.getIdentifier(), module.getVersion());
                    oldPackagePath = URL.getModuleZipPath(module.getIdentifier(), module.getOldVersion());
                }
                // The guard stops the new package from being deleted when the old and new versions
                // give the same path. For example, identifier "a" with versions 1.0 and 1.1 gives
                // two different paths, so the 1.0 file is deleted; with 1.1 and 1.1 nothing is
                // deleted.
                if (!TextUtils.equals(newPackagePath, oldPackagePath)) {
                    deleteFile(oldPackagePath);
                }
                // Progress starts at 0 percent, and the row moves to state 5 while bytes arrive.
                EventBus.getDefault().post(new RefreshModuleProgressEvent(module, 0));
                mModuleDao.setState(module.getIdentifier(), 5);
            }

            // A paused download goes back to state 0 in both the database and the UI event, the
            // same as a failed one.
            @Override
            protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                ModuleInfo module = (ModuleInfo) task.getTag();
                MLog.i(module.getName() + " download paused");
                mModuleDao.setState(module.getIdentifier(), 0);
                EventBus.getDefault().post(new RefreshModuleProgressEvent(0, module));
            }

            // The row is set to state 1 before install runs. install then posts 2 and, for H5
            // packages, unzips synchronously on this callback's thread because unZipH5 subscribes
            // on the trampoline scheduler, so this method returns only after unpacking finishes.
            @Override
            protected void completed(BaseDownloadTask task) {
                super.completed(task);
                ModuleInfo module = (ModuleInfo) task.getTag();
                MLog.i(module.getName() + " download completed");
                mModuleDao.setState(module.getIdentifier(), 1);
                install(module);
            }

            @Override
            protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                ModuleInfo module = (ModuleInfo) task.getTag();
                // The long multiplier keeps soFarBytes * 100 from overflowing int. For example,
                // 30,000,000 * 100 would pass Integer.MAX_VALUE, and 512 of 2048 bytes gives 51200
                // / 2048 = 25 percent.
                int percent = (int) (soFarBytes * 100L / totalBytes);
                EventBus.getDefault().post(new RefreshModuleProgressEvent(module, percent));
            }

            // Toasts the failure unless the module is hidden, then resets the module to state 0.
            @Override
            public void error(BaseDownloadTask task, Throwable e) {
                MLog.e(e);
                ModuleInfo module = (ModuleInfo) task.getTag();
                if (!module.isHidden())
                    toast(context.getString(R.string.tips_module_download_failed, module.getName()));
                mModuleDao.setState(module.getIdentifier(), 0);
                EventBus.getDefault().post(new RefreshModuleProgressEvent(0, module));
                // Only timeouts are handed back to DownloadManager.addPausedTask: an SSLException
                // whose message contains "time out", or a SocketTimeoutException. Any other error
                // just leaves the module at state 0.
                if ((e instanceof SSLException && e.getMessage().contains("time out")) || (e instanceof SocketTimeoutException)) {
                    DownloadManager.getInstance().addPausedTask(task);
                }
            }
        };
    }

    /**
     * An empty path does nothing, the result of File.delete is ignored, and any exception is
     * logged rather than thrown to the download callback.
     */
    private void deleteFile(@NonNull String path) {
        if (TextUtils.isEmpty(path)) return;
        try {
            File file = new File(path);
            if (file.exists()) {
                file.delete();
            }
        } catch (Exception e) {
            MLog.e(e);
        }
    }

    private void toast(@StringRes int resId) {
        toast(context.getString(resId));
    }

    /**
     * Hops to the main thread with observeOn because Android shows Toasts from the main looper. It
     * uses the application context, so the toast does not hold an activity.
     */
    private void toast(String msg) {
        Observable.just(msg)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) throws Exception {
                        Toast.makeText(context.getApplicationContext(), s, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Disposes of every tracked subscription and destroys DownloadManager. After this the DAO
     * fields and mZipCount are null, so hasLongTimeTask, the DAO-backed methods and any late
     * download callback would throw NullPointerException until init runs again.
     */
    @Override
    public void release() {
        mModuleDao = null;
        mCategoryDao = null;
        mZipCount = null;
        if (mCompositeDisposable != null) {
            mCompositeDisposable.dispose();
            mCompositeDisposable.clear();
            mCompositeDisposable = null;
        }
        DownloadManager.getInstance().destroy();
    }

    /**
     * 保存从后台加载的用户信息
     */
    private void storeUserInfo(MapUserInfo userInfo,List<String> roles) throws
            SQLException {
        //用用户名来做id
        userInfo.setUid(userInfo.getUsername());
        // The uid has just been set to the username. The user and roles are published through
        // MapSDK, with roles stored as the list's toString (for example "[admin, user]") or ""
        // when null. The user is then persisted with createOrUpdate.
        MapSDK.setCurrentUser(userInfo);
        MapSDK.setRolesTag(roles != null ? roles.toString() : "");
        MapSDK.setLastUpdateTime(System.currentTimeMillis());
        userInfo.setLastLoginTime(System.currentTimeMillis());
        UserDao.getInstance(context).createOrUpdate(userInfo);
        // Posting sticky means a login screen that registers with EventBus after the result still
        // receives the success event.
        EventBus.getDefault().postSticky(new LoginEvent(MdEvent.Status.Success));
    }

    /**
     * Password login runs off the main thread. The map step and the request start on the io
     * scheduler, and success stores the password, secret key, access token and user. Failure posts
     * a sticky LoginEvent carrying the throwable's message.
     */
    @Override
    public void pwdLogin(String userName, final String originPassword) {

        MapObserver<Result<PwdLogin>> mapObserver = new MapObserver<Result<PwdLogin>>() {

            @Override
            public void onSuccess(Result<PwdLogin> result) throws Exception {
                // Stores the unencrypted originPassword, not the encrypted form that was sent in
                // the request.
                MapSDK.setPassword(originPassword);
                MapSDK.setSecretKey(result.getData().getSecretKey());
                MapSDK.setAccessToken(result.getData().getAccessToken());
                storeUserInfo(result.getData().getUserInfo(),result.getData().getPrivileges().getRoles());
            }

            @Override
            public void onFailed(final Throwable e) {
                LoginEvent event = new LoginEvent(MdEvent.Status.Fail, e.getMessage());
                event.setMsg(e.getMessage());
                EventBus.getDefault().postSticky(event);
            }
        };
        Observable.just(userName).subscribeOn(Schedulers.io())
                .map(new Function<String, Map<String, String>>() {
                    @Override
                    public Map<String, String> apply(String userName) throws Exception {
                        // The TreeMap keeps keys in ascending string order, so MapSDK.sign always
                        // sees the parameters in the same order whatever order they were put in.
                        // This comparator gives the same order as a plain TreeMap.
                        Map<String, String> map = new TreeMap<>(new Comparator<String>() {
                            @Override
                            public int compare(String o1, String o2) {
                                return o1.compareTo(o2);
                            }
                        });
                        map.put("appKey", MapSDK.getBaseAppKey());
                        map.put("appVersion", URL.APP_VERSION);
                        map.put("deviceId", DeviceInfoUtil.getDeviceId(context));
                        map.put("encrypt", String.valueOf(true));
                        map.put("osVersion", Build.VERSION.RELEASE);
                        map.put("deviceName", Build.MODEL);
                        // The password leaves the device only in the form returned by
                        // EncryptUtil.encrypt keyed with the base app key, and the "encrypt" entry
                        // is set to "true".
                        map.put("password", EncryptUtil.encrypt(MapSDK.getBaseAppKey(), originPassword));
                        map.put("platform", String.valueOf(2));
                        map.put("username", userName);
                        // The signature is added last, so it is computed over the nine entries
                        // above and not over itself.
                        map.put("sign", MapSDK.sign(map));
                        return map;
                    }
                }).flatMap(new Function<Map<String, String>, ObservableSource<Result<PwdLogin>>>() {
            @Override
            public ObservableSource<Result<PwdLogin>> apply(Map<String, String> map) throws Exception {
                return MapSDK.provideMapRestClient(context).pwdLogin(map);
            }
        }).subscribe(mapObserver);
        // Registered so that release can dispose of an in-flight login before its callbacks touch
        // the released DAOs.
        mCompositeDisposable.add(mapObserver);
    }

    @Override
    public Observable<Result<PwdLogin>> getAutoLoginObservable() {
        Map<String, String> map = new TreeMap<>(new Comparator<String>() {
            @Override
            public int compare(String o1, String o2) {
                return o1.compareTo(o2);
            }
        });
        map.put("appVersion", URL.APP_VERSION);
        map.put("osVersion", Build.VERSION.RELEASE);
        map.put("secretKey", MapSDK.getSecretKey());
        map.put("sign", MapSDK.sign(map));
        return MapSDK.provideMapRestClient(context).autoLogin(map)
                .doOnNext(new Consumer<Result<PwdLogin>>() {
                    @Override
                    public void accept(Result<PwdLogin> result) throws Exception {
                        // Only a successful result refreshes the secret key, token and stored
                        // user. A failed result passes downstream unchanged, so the subscriber
                        // must check isSuccess itself.
                        if (result.isSuccess()) {
                            MapSDK.setSecretKey(result.getData().getSecretKey());
                            MapSDK.setAccessToken(result.getData().getAccessToken());
                            storeUserInfo(result.getData().getUserInfo(),result.getData().getPrivileges().getRoles());
                        }
                    }
                });
    }

    /**
     * Builds the user from JSON with Gson instead of a login response, fills positionName from the
     * UserExtras extras, and stores it the same way the login calls do. A SQLException is printed
     * and not rethrown, so the caller gets no sign that storing failed.
     */
    @Override
    public void getUserInfo(String userInfoJson, List<String> roles) {
        MapUserInfo userInfo = new Gson().fromJson(userInfoJson, MapUserInfo.class);
        //用用户名来做id
        userInfo.setUid(userInfo.getUsername());
        MamOpenHelper.getByEmpId(context,MamSdk.empId());
        userInfo.setPositionName(userInfo.getExtras(MapUserInfo.UserExtras.class).getPositionName());
        try {
            storeUserInfo(userInfo,roles);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * True while the downloader reports a task or any install pipeline is counted in mZipCount.
     * getWidgets and the collection form of addFavorite check it.
     */
    @Override
    public boolean hasLongTimeTask() {
        return MapSDK.hasDownloadTask() || mZipCount.get() > 0;
    }

    /**
     * Authenticated fetch with no callback and no auto-download.
     */
    @Override
    public void getWidgets() {
        getWidgets(null, false, "");
    }

    @Override
    public void getWidgets(final AfterGetWidgets afterGetWidgets, final boolean autoDownload, final String identifier) {
        getWidgets(afterGetWidgets, autoDownload, false, identifier);
    }

    /**
     * Unlike getWidgets(), this no-argument form passes autoDownload true, so it queues downloads
     * for modules that pass executeAutoDownload's filter.
     */
    @Override
    public void getWidgetsWithoutToken() {
        getWidgets(null, true, true, "");
    }

    @Override
    public void getWidgetsWithoutToken(final AfterGetWidgets afterGetWidgets, final boolean autoDownload, final String identifier) {
        getWidgets(afterGetWidgets, autoDownload, true, identifier);
    }

    /**
     * Reconciles one module with the server on the io scheduler. If there is no local row and the
     * server returns a module, it is inserted. If the server returns none and a local row exists,
     * the row is deprecated. If both exist with different build numbers, updateVersion runs. Equal
     * build numbers, or nothing on either side, leave the table as it is.
     */
    @Override
    public Observable<Result<ModuleInfo>> getWidgetDetail(final String identifier) {
        return MapSDK.provideMapRestClient(context).getWidgetDetail(identifier)
                .subscribeOn(Schedulers.io())
                .map(new Function<Result<ModuleInfo>, Result<ModuleInfo>>() {
                    @Override
                    public Result<ModuleInfo> apply(Result<ModuleInfo> result) throws Exception {
                        if(result.isSuccess()){
                            ModuleInfo current = mModuleDao.queryForIdentifier(identifier);
                            final ModuleInfo module = result.getData();
                            if(current == null && module!=null){
                                // cardSerial runs before the module is stored, the same as in the
                                // bulk getWidgets path.
                                module.cardSerial();
                                mModuleDao.insertOrUpdate(module);
                            }else if(module == null && current != null){

                                //下架
                                mModuleDao.deprecate(identifier);
                            }else if(module != null && !TextUtils.equals(current.getBuildNo(),module.getBuildNo())) {
                                mModuleDao.updateVersion(module);
                            }
                        }
                        return result;
                    }
                }).compose(new ResultTransformer<Result<ModuleInfo>>());

    }

    /**
     * While downloads or installs are running, only a RefreshModuleEvent is posted. No request is
     * made, afterGetWidgets is not called and nothing is auto-downloaded. Otherwise the endpoint
     * is chosen in this order: the token-free call with platform 2, then getWidgetsV5 when
     * MapSDK.withCardInfo is set, then the plain getWidgets.
     */
    private void getWidgets(final AfterGetWidgets afterGetWidgets, final boolean autoDownload, boolean withoutToken, final String identifier) {
        if (hasLongTimeTask()) {
            EventBus.getDefault().post(new MdEvent.RefreshModuleEvent());//通知刷新页面
            return;
        }
        Observable<Result<GetWidgets>> observable;
        if (withoutToken) {
            observable = MapSDK.provideMapRestClient(context).getWidgets(2, MapSDK.getBaseAppKey(), URL.APP_VERSION);
        } else {
            if (MapSDK.withCardInfo) {
                observable = MapSDK.provideMapRestClient(context).getWidgetsV5();
            } else {
                observable = MapSDK.provideMapRestClient(context).getWidgets();
            }
        }
        MapObserver<Result<GetWidgets>> mapObserver = new MapObserver<Result<GetWidgets>>() {

            @Override
            public void onSuccess(final Result<GetWidgets> result) throws Exception {
                final List<CategoryInfo> categories = result.getData().getCategories();
                // Every module is deprecated first and only those in the response are inserted or
                // updated again, so any module the server no longer lists stays deprecated.
                // ORMLite rolls the whole block back if the callable throws, including an
                // exception from afterGetWidgets.doAfter.
                TransactionManager.callInTransaction(mModuleDao.getDao().getConnectionSource(), new Callable<Boolean>() {
                    @Override
                    public Boolean call() throws Exception {
                        //先把所有的模块下架
                        mModuleDao.deprecateAll();
                        // With null or empty categories, the deprecation still commits, so every
                        // module ends up deprecated.
                        if (categories != null && !categories.isEmpty()) {
                            for (CategoryInfo categoryInfo : categories) {
                                //保存分类
                                mCategoryDao.createOrUpdate(categoryInfo);
                                for (ModuleInfo item : categoryInfo.getModules()) {
                                    item.cardSerial();
                                    // The category's name is copied onto each module before it is
                                    // saved, so the module row keeps its category name.
                                    item.setCategoryName(categoryInfo.getName());//设置所属分类
                                    //上架
                                    mModuleDao.insertOrUpdate(item);
                                }
                            }
                        }
                        // The refresh event, the callback and the auto-download all run inside the
                        // transaction, before it commits. executeAutoDownload catches its own
                        // exceptions, so a failed download start does not undo the catalogue
                        // update.
                        EventBus.getDefault().post(new MdEvent.RefreshModuleEvent());//通知刷新页面
                        if (afterGetWidgets != null)
                            afterGetWidgets.doAfter();
                        if (autoDownload) {
                            executeAutoDownload(identifier);
                        }
                        return true;
                    }
                });
            }

            // afterGetWidgets is called on a failed request as well as a successful one.
            @Override
            public void onFailed(Throwable e) {
                MLog.e(e);
                if (afterGetWidgets != null)
                    afterGetWidgets.doAfter();
            }
        };
        observable.subscribeOn(Schedulers.io())
                .compose(new ResultTransformer<Result<GetWidgets>>())
                .subscribe(mapObserver);
        mCompositeDisposable.add(mapObserver);
    }

    /**
     * Candidates are all modules when autoUpdateAll is set, otherwise only those from
     * queryForAutoUpdate. A candidate is queued only if it is updatable or not installed, and its
     * identifier equals the one given, when one is given. Exceptions are logged and swallowed, so
     * the getWidgets transaction still commits.
     */
    private void executeAutoDownload(String identifier) {
        try {
            List<ModuleInfo> moduleInfos;
            if (autoUpdateAll) {//全部自动更新
                moduleInfos = mModuleDao.queryAll();
            } else
                moduleInfos = mModuleDao.queryForAutoUpdate();
            if (moduleInfos != null && moduleInfos.size() > 0) {
                for (ModuleInfo moduleInfo : moduleInfos) {
                    // A module is a candidate when it is updatable or isExits reports no installed
                    // content. Modules with modType 0 that are native always count as not present
                    // here. With identifier "x", an updatable module "y" is skipped; with an empty
                    // identifier, every candidate is queued.
                    if (moduleInfo.isUpdatable() || !isExits(moduleInfo)) {
                        if (TextUtils.isEmpty(identifier) || TextUtils.equals(moduleInfo.getIdentifier(), identifier))
                            update(moduleInfo);
                    }
                }
            }
        } catch (Exception e) {
            MLog.e(e);
        }
    }

    /**
     * Checks for the downloaded package file of the current version, not the unpacked content.
     * unZipH5 deletes the zip after a successful unpack, so an installed H5 module returns false
     * here while isExits returns true.
     */
    @Override
    public boolean isDownloadedPackExits(ModuleInfo moduleInfo) {
        String path = moduleInfo.isNative() ? URL.getModuleNativePath(moduleInfo.getIdentifier(), moduleInfo.getVersion()) : URL.getModuleZipPath(moduleInfo.getIdentifier(), moduleInfo.getVersion());
        return FileUtils.isExist(path);
    }

    /**
     * A module with an empty bundle is dropped by the filter without any state change or event.
     * The others are marked 6 on the io scheduler. Building the task then moves to
     * Schedulers.single(), so tasks are created one at a time in the order update was called.
     */
    @Override
    public void update(final ModuleInfo module) {
        Disposable disposable = Observable.just(module)
                .subscribeOn(Schedulers.io())
                .filter(new Predicate<ModuleInfo>() {
                    @Override
                    public boolean test(ModuleInfo moduleInfo) throws Exception {
                        return !TextUtils.isEmpty(moduleInfo.getBundle());
                    }
                })
                .doOnNext(new Consumer<ModuleInfo>() {
                    @Override
                    public void accept(ModuleInfo moduleInfo) throws Exception {
                        EventBus.getDefault().post(new RefreshModuleProgressEvent(6, moduleInfo));
                        mModuleDao.setState(moduleInfo.getIdentifier(), 6);
                    }
                })
                .observeOn(Schedulers.single())
                .map(new Function<ModuleInfo, BaseDownloadTask>() {
                    @Override
                    public BaseDownloadTask apply(ModuleInfo moduleInfo) throws Exception {
                        String path = moduleInfo.isNative() ? URL.getModuleNativePath(moduleInfo.getIdentifier(), moduleInfo.getVersion()) : URL.getModuleZipPath(moduleInfo.getIdentifier(), moduleInfo.getVersion());
                        // The tag carries the module to every listener callback.
                        // setForceReDownload makes an existing file at the path be fetched again
                        // instead of treated as complete.
                        return FileDownloader.getImpl().create(URL.getDownloadUrl(moduleInfo.getBundle())).setPath(path).setTag(moduleInfo).setForceReDownload(true).setListener(mMideaFileDownloadListener);
                    }
                })
                .subscribe(new Consumer<BaseDownloadTask>() {
                    @Override
                    public void accept(BaseDownloadTask task) throws Exception {
                        DownloadManager.getInstance().queueTask(task);
                    }
                }, new Consumer<Throwable>() {
                    // Errors anywhere in the chain reset the originally passed module to state 0,
                    // and no download is queued.
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        MLog.e(throwable);
                        EventBus.getDefault().post(new RefreshModuleProgressEvent(0, module));
                        mModuleDao.setState(module.getIdentifier(), 0);
                    }
                });
        mCompositeDisposable.add(disposable);
    }


    /**
     * Marks the module 6, both in memory and in the database, when the request is subscribed. On
     * success it records the favourite locally, sets displayType 2 and calls update to download
     * the package. On failure it toasts unless the module is hidden and resets it to 0.
     */
    @Override
    public void addFavorite(final ModuleInfo module) {
        MapObserver<Result> mapObserver = new MapObserver<Result>() {
            @Override
            public void onSuccess(Result result) throws Exception {
                MLog.i(module.getName() + " add to favorite success");

                mModuleDao.addFavorite(module);//本地保存
                module.setDisplayType(2);
                EventBus.getDefault().post(new MdEvent.RefreshModuleEvent());//通知刷新页面
                update(module);
            }

            @Override
            public void onFailed(Throwable e) {
                MLog.e(e);
                if (!module.isHidden())
                    toast(context.getString(R.string.tips_module_favorite_fail, module.getName()));//toast失败
                EventBus.getDefault().post(new RefreshModuleProgressEvent(0, module));//通知页面
                mModuleDao.setState(module.getIdentifier(), 0);//状态改变
            }

            // For a hidden module this returns false, so failures stay silent, matching the check
            // in onFailed.
            @Override
            public boolean showToast(Throwable e) {
                return !module.isHidden();
            }
        };

        MapSDK.provideMapRestClient(context)
                .addFavorite(new String[]{module.getIdentifier()})
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        EventBus.getDefault().post(new RefreshModuleProgressEvent(6, module));//通知刷新页面
                        module.setState(6);
                        mModuleDao.setState(module.getIdentifier(), 6);//设置等待状态
                    }
                })
                .subscribeOn(Schedulers.io())
                .compose(new ResultTransformer<Result>())
                .subscribe(mapObserver);
        mCompositeDisposable.add(mapObserver);
    }

    /**
     * Identifiers are sent in the collection's iteration order, and an empty collection sends an
     * empty array. The request goes out either way. A running download or install only changes
     * what is shown first: each module is pre-marked 6 so the UI shows it as waiting.
     */
    @Override
    public void addFavorite(final Collection<ModuleInfo> modules, final boolean autoDownload) {
        String[] idArrays = new String[modules.size()];
        int i = 0;
        for (ModuleInfo module : modules) {
            idArrays[i++] = module.getIdentifier();
        }
        if (hasLongTimeTask()) {
            MLog.i("modules waiting because has long time task");
            for (ModuleInfo item : modules) {
                EventBus.getDefault().post(new RefreshModuleProgressEvent(6, item));//通知刷新页面
                item.setState(6);//设置等待状态
                mModuleDao.setState(item.getIdentifier(), 6);
            }
        }

        MapObserver<Result> mapObserver = new MapObserver<Result>() {
            @Override
            public void onSuccess(Result result) throws Exception {
                MLog.i(" modules add to favorite success");
                // Each module is saved as a favourite and set to displayType 2. Packages are
                // downloaded only when autoDownload is set, followed by one refresh event for the
                // whole batch.
                for (ModuleInfo module : modules) {
                    mModuleDao.addFavorite(module);
                    module.setDisplayType(2);
                    if (autoDownload)
                        update(module);
                }
                EventBus.getDefault().post(new MdEvent.RefreshModuleEvent());//通知刷新页面
            }

            @Override
            public void onFailed(Throwable e) {
                MLog.e(e);
                // Every module is reset to 0, with one toast for each module that is not hidden,
                // and then a single refresh event.
                for (ModuleInfo module : modules) {
                    if (!module.isHidden())
                        toast(context.getString(R.string.tips_module_favorite_fail, module.getName()));
                    EventBus.getDefault().post(new RefreshModuleProgressEvent(0, module));
                    mModuleDao.setState(module.getIdentifier(), 0);
                }
                EventBus.getDefault().post(new MdEvent.RefreshModuleEvent());//通知刷新页面
            }

            @Override
            public boolean showToast(Throwable e) {
                return true;
            }
        };


        MapSDK.provideMapRestClient(context)
                .addFavorite(idArrays)
                .subscribeOn(Schedulers.io())
                .compose(new ResultTransformer<Result>())
                .subscribe(mapObserver);
        mCompositeDisposable.add(mapObserver);
    }

    /**
     * On success the local favourite is removed, then the UI gets a refresh event and a
     * ModuleDeleteEvent with no module list, and the package files are deleted through unInstall.
     * On failure the error is only logged and no event is posted.
     */
    @Override
    public void removeFavorite(final ModuleInfo module) {
        MapObserver<Result> mapObserver = new MapObserver<Result>() {

            @Override
            public void onSuccess(Result o) throws Exception {
                mModuleDao.removeFavorite(module);
                EventBus.getDefault().post(new MdEvent.RefreshModuleEvent());//通知刷新页面
                EventBus.getDefault().post(new MdEvent.ModuleDeleteEvent(null,true));
                unInstall(module);
            }

            @Override
            public void onFailed(Throwable e) {
                MLog.e(e);
            }
        };

        MapSDK.provideMapRestClient(context).removeFavorite(new String[]{module.getIdentifier()})
                .subscribeOn(Schedulers.io())
                .compose(new ResultTransformer<Result>())
                .subscribe(mapObserver);
        mCompositeDisposable.add(mapObserver);
    }

    /**
     * The List form always deletes local files by passing unInstall true.
     */
    @Override
    public void removeFavorite(List<ModuleInfo> modules) {
        removeFavorite(modules, true);
    }

    /**
     * With unInstall false, only the favourite rows change and the package files stay on disk.
     * Success posts ModuleDeleteEvent with the modules and true, and failure posts it with the
     * throwable.
     */
    @Override
    public void removeFavorite(final Collection<ModuleInfo> modules, final boolean unInstall) {
        String[] idArrays = new String[modules.size()];
        int i = 0;
        for (ModuleInfo module : modules) {
            idArrays[i++] = module.getIdentifier();
        }
        MapObserver<Result> mapObserver = new MapObserver<Result>() {

            @Override
            public void onSuccess(Result o) throws Exception {
                for (ModuleInfo module : modules) {
                    mModuleDao.removeFavorite(module);
                    if (unInstall)
                        unInstall(module);
                }
                EventBus.getDefault().post(new MdEvent.ModuleDeleteEvent(modules,true));
            }

            @Override
            public void onFailed(Throwable e) {
                MLog.e(e);
                EventBus.getDefault().post(new MdEvent.ModuleDeleteEvent(modules,e));
            }

            @Override
            public boolean showToast(Throwable e) {
                return true;
            }
        };

        MapSDK.provideMapRestClient(context)
                .removeFavorite(idArrays)
                .subscribeOn(Schedulers.io())
                .compose(new ResultTransformer<Result>())
                .subscribe(mapObserver);
        mCompositeDisposable.add(mapObserver);
    }

    /**
     * Sends the identifiers of moduleInfos in list order to the sort endpoint and returns the cold
     * Observable. Nothing local changes until the caller subscribes and handles the result.
     */
    @Override
    public Observable<Result> updateFavorite(final List<ModuleInfo> moduleInfos, final List<ModuleInfo> sort) {
        List<String> identifiers = new ArrayList<>();
        for (ModuleInfo sortItem : moduleInfos) {
            identifiers.add(sortItem.getIdentifier());
        }
        return MapSDK.provideMapRestClient(context)
                .sort(identifiers.toArray(new String[identifiers.size()]))
                .subscribeOn(Schedulers.io())
                .compose(new ResultTransformer<Result>())
                .subscribeOn(Schedulers.io());
    }

    /**
     * A null module does nothing. For a non-native module, the unpacked directory and the current
     * version's zip are deleted on the io scheduler, and errors are only logged. No database state
     * is touched here.
     */
    private void unInstall(final ModuleInfo module) {
        if (module == null) return;
        Disposable disp = Flowable.just(module).subscribeOn(Schedulers.io())
                .subscribe(new Consumer<ModuleInfo>() {
                    @Override
                    public void accept(ModuleInfo moduleInfo) throws Exception {
                        if (!moduleInfo.isNative()) {
                            //删除项目在本地的相关内容
                            FileCopeTool.delAllFile(URL.getModulePath(moduleInfo.getIdentifier()));
                            //删除相关zip
                            FileCopeTool.deleteFile(URL.getModuleZipPath(moduleInfo.getIdentifier(), moduleInfo.getVersion()));
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        MLog.e(throwable);
                    }
                });

        mCompositeDisposable.add(disp);
    }

    /**
     * Posts state 2 first. modType 0 goes to an unpack routine chosen by isNative, and any other
     * modType goes to installOther, which involves no files.
     */
    @Override
    public void install(ModuleInfo moduleInfo) {
        EventBus.getDefault().post(new RefreshModuleProgressEvent(2, moduleInfo));
        if (moduleInfo.getModType() == 0) {
            if (moduleInfo.isNative())
                 unZipNative(moduleInfo);
            else
                unZipH5(moduleInfo);
        } else {
            installOther(moduleInfo);
        }
    }

    /**
     * The trampoline scheduler makes this run synchronously on the calling thread. The target
     * directory is cleared before unzipping so that no files from the previous version remain. The
     * zip is deleted only after a successful unpack, so a failed attempt keeps it on disk.
     */
    private void unZipH5(final ModuleInfo module) {
        Disposable disposable = Flowable.just(module)
                .subscribeOn(Schedulers.trampoline())
                .doOnNext(new Consumer<ModuleInfo>() {
                    @Override
                    public void accept(ModuleInfo m) throws Exception {
                        MLog.i(m.getName() + " unzipping");
                        mModuleDao.setState(m.getIdentifier(), 2);
                        //本地的zip位置
                        String zipPath = URL.getModuleZipPath(m.getIdentifier(), m.getVersion());
                        //本地将要放的文件夹位置
                        String loadDirectory = URL.getModulePath(m.getIdentifier());
                        FileUtils.deleteFile(loadDirectory);
                        try {
                            ZipUtils.unZipFile(zipPath, loadDirectory);
                            mModuleDao.convertVersion(m);
                            // m is the same object as module, so these lines copy the newly
                            // installed build and version into the "old" fields. The next
                            // download's started callback then deletes this version's package
                            // path.
                            m.setOldBuildNo(module.getBuildNo());
                            m.setOldVersion(module.getVersion());
                            mModuleDao.setState(m.getIdentifier(), 3);
                            EventBus.getDefault().post(new RefreshModuleProgressEvent(3, m));
                            FileUtils.deleteFile(zipPath);
                        } catch (Exception e) {
                            // A failed unpack removes the partial directory and returns the row to
                            // state 1, the state completed sets after a download. It then posts
                            // RefreshModuleFailEvent.
                            MLog.e(e);
                            FileUtils.deleteFile(loadDirectory);
                            mModuleDao.setState(m.getIdentifier(), 1);
                            EventBus.getDefault().post(new RefreshModuleFailEvent(m));
                        }
                    }
                })
                .doOnSubscribe(new Consumer<Subscription>() {
                    @Override
                    public void accept(Subscription subscription) throws Exception {
                        // Counting starts at subscription, so hasLongTimeTask is true for the
                        // whole unpack.
                        mZipCount.incrementAndGet();
                    }
                })
                .doOnCancel(new Action() {
                    @Override
                    public void run() throws Exception {
                        int result = mZipCount.get();
                        // Lowers the count with a floor at zero. A count of 1 becomes 0, and a
                        // count already at 0 stays 0 instead of going to -1.
                        mZipCount.set(Math.max(result - 1, 0));
                    }
                })
                .doOnTerminate(new Action() {
                    @Override
                    public void run() throws Exception {
                        //完成或错误
                        int result = mZipCount.get();
                        mZipCount.set(Math.max(result - 1, 0));
                    }
                })
                .subscribe(Functions.emptyConsumer(), new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        int result = mZipCount.get();
                        mZipCount.set(Math.max(result, 0));
                        MLog.e(throwable);
                    }
                });
        mCompositeDisposable.add(disposable);
    }

    /**
     * Runs synchronously through the trampoline scheduler like unZipH5, with the same mZipCount
     * bookkeeping. It only converts the version in the database and sets state 3, falling back to
     * state 1 and a fail event on an exception.
     */
    private void installOther(final ModuleInfo moduleInfo) {
        Disposable disposable = Flowable.just(moduleInfo)
                .subscribeOn(Schedulers.trampoline())
                .doOnNext(new Consumer<ModuleInfo>() {
                    @Override
                    public void accept(ModuleInfo m) throws Exception {
                        try {
                            mModuleDao.convertVersion(m);
                            mModuleDao.setState(m.getIdentifier(), 3);
                            EventBus.getDefault().post(new RefreshModuleProgressEvent(3, m));
                        } catch (Exception e) {
                            MLog.e(e);
                            mModuleDao.setState(m.getIdentifier(), 1);
                            EventBus.getDefault().post(new RefreshModuleFailEvent(m));
                        }
                    }
                })
                .doOnSubscribe(new Consumer<Subscription>() {
                    @Override
                    public void accept(Subscription subscription) throws Exception {
                        mZipCount.incrementAndGet();
                    }
                })
                .doOnCancel(new Action() {
                    @Override
                    public void run() throws Exception {
                        int result = mZipCount.get();
                        mZipCount.set(Math.max(result - 1, 0));
                    }
                })
                .doOnTerminate(new Action() {
                    @Override
                    public void run() throws Exception {
                        //完成或错误
                        int result = mZipCount.get();
                        mZipCount.set(Math.max(result - 1, 0));
                    }
                })
                .subscribe(Functions.emptyConsumer(), new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        int result = mZipCount.get();
                        mZipCount.set(Math.max(result, 0));
                        MLog.e(throwable);
                    }
                });
        mCompositeDisposable.add(disposable);
    }

    /**
     * Repairs each stored state against what is on disk. A module whose content isExits finds goes
     * to 3, whatever state it had. Otherwise 2 becomes 1, and 5 and 6 become 0, while other states
     * stay. For example, an H5 row at 5 whose index.html exists becomes 3. One exception stops the
     * remaining rows and is only printed.
     */
    @Override
    public void fixState() {
        try {
            List<ModuleInfo> all = mModuleDao.getDao().queryForAll();
            for (ModuleInfo m : all) {
                if (isExits(m)) {
                    mModuleDao.setState(m.getIdentifier(), 3);
                } else if (m.getState() == 2) {
                    mModuleDao.setState(m.getIdentifier(), 1);
                } else if (m.getState() == 5) {
                    mModuleDao.setState(m.getIdentifier(), 0);
                } else if (m.getState() == 6) {
                    mModuleDao.setState(m.getIdentifier(), 0);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Any modType other than 0 counts as present with no disk check. Native modules of modType 0
     * are reported as absent. H5 modules are present when index.html exists in their module
     * directory.
     */
    @Override
    public boolean isExits(ModuleInfo moduleInfo) {
        if (moduleInfo.getModType() == 0) {
            if (moduleInfo.isNative()) {
                return false;
            } else {
                return FileCopeTool.isFileExist(URL.getModulePath(moduleInfo.getIdentifier()), "index.html");
            }
        } else {
            return true;
        }
    }


    @Deprecated
    private void unZipNative(ModuleInfo info) {

    }

    /**
     * Sends the new order and, on success, fetches the widget list again through
     * ModuleBean.getInstance(...).getWidgets() rather than this instance. A failure is only
     * logged.
     */
    @Override
    public void updateSort(String[] idArrays) {
        MapObserver<Result> mapObserver = new MapObserver<Result>() {
            @Override
            public void onSuccess(Result o) throws Exception {
                MLog.d("updateSort: " + o.toString());
                //重新获取一遍
                ModuleBean.getInstance(MapSDK.getContext()).getWidgets();
            }

            @Override
            public void onFailed(Throwable e) {
                MLog.e(e);
            }
        };
        MapSDK.provideMapRestClient(context).sort(idArrays)
                .subscribeOn(Schedulers.io())
                .compose(new ResultTransformer<Result>())
                .subscribe(mapObserver);
        mCompositeDisposable.add(mapObserver);
    }

    @Override
    public void unzipApp() {
    }

    /**
     * Returns null both when no row matches and when the query throws SQLException, which is
     * logged. Callers cannot tell the two cases apart.
     */
    @Override
    public ModuleInfo getModuleByIdentifier(String identifier) {
        try {
            return mModuleDao.queryForIdentifier(identifier);
        } catch (SQLException e) {
            MLog.e(e);
        }
        return null;
    }

    /**
     * Returns null when the query throws SQLException.
     */
    @Override
    public List<ModuleHistoryInfo> queryModuleHistory(int totalItems) {
        try {
            return mModuleHistoryDao.queryForLastTime(totalItems);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public @Nullable
    List<ModuleInfo> queryModuleByKeyword(String keyword, long queryTime, long lastEnterTime) throws SQLException {
        // The keyword is passed through SqlUtil.escape and wrapped in % on both sides for a
        // contains match, so "map" becomes "%map%". A SQLException propagates to the caller here,
        // unlike in getModuleByIdentifier.
        return mModuleDao.queryByKeyword("%" + SqlUtil.escape(keyword) + "%", queryTime, lastEnterTime);
    }

    /**
     * A SQLException propagates to the caller.
     */
    @Override
    public List<CategoryInfo> category() throws SQLException {
        return mCategoryDao.queryAll();
    }
}
