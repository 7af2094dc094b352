package com.branoro.map.sdk.bean;

import com.drarezo.http.result.Result;
import com.branoro.map.sdk.model.CategoryInfo;
import com.branoro.map.sdk.model.ModuleHistoryInfo;
import com.branoro.map.sdk.model.ModuleInfo;
import com.branoro.map.sdk.rest.result.PwdLogin;

import io.reactivex.Observable;

import java.sql.SQLException;
import java.util.Collection;
import java.util.List;

/**
 * The module SDK: sign-in, widget list sync, download, install and favorites of the modules.
 */
public interface ModuleCore {
    void init();

    void release();

    void pwdLogin(String userName, String originPassword);

    Observable<Result<PwdLogin>> getAutoLoginObservable();

    void getUserInfo(String userInfoJson, List<String> roles);

    boolean hasLongTimeTask();

    void getWidgets();

    void getWidgets(AfterGetWidgets afterGetWidgets, boolean autoDownload, String identifier);

    void getWidgetsWithoutToken();

    void getWidgetsWithoutToken(AfterGetWidgets afterGetWidgets, boolean autoDownload, String identifier);

    Observable<Result<ModuleInfo>> getWidgetDetail(String identifier);

    boolean isDownloadedPackExits(ModuleInfo moduleInfo);

    void update(ModuleInfo module);

    void addFavorite(ModuleInfo module);

    void addFavorite(Collection<ModuleInfo> modules, boolean autoDownload);

    void removeFavorite(ModuleInfo module);

    void removeFavorite(List<ModuleInfo> modules);

    void removeFavorite(Collection<ModuleInfo> modules, boolean unInstall);

    Observable<Result> updateFavorite(List<ModuleInfo> moduleInfos, List<ModuleInfo> sort);

    void install(ModuleInfo moduleInfo);

    void fixState();

    boolean isExits(ModuleInfo moduleInfo);

    void updateSort(String[] idArrays);

    void unzipApp();

    ModuleInfo getModuleByIdentifier(String identifier);

    List<ModuleHistoryInfo> queryModuleHistory(int totalItems);

    List<ModuleInfo> queryModuleByKeyword(String keyword, long queryTime, long lastEnterTime) throws SQLException;

    List<CategoryInfo> category() throws SQLException;
}
