// 线程监控：线程池的计数与等待任务，以及当前用户某日的线程与在线日志
Ext.Ajax.on('requestexception', function (conn, response) { Ext.Msg.alert('错误', '请求失败：' + response.status); });
var poolStore = Ext.create('Ext.data.Store', {
    fields: ['name', 'chineseName', 'corePoolSize', 'maximumPoolSize', 'poolSize', 'activeCount', 'largestPoolSize',
        'taskCount', 'completedTaskCount', 'waitTaskCount'],
    autoLoad: true,
    proxy: {type: 'ajax', url: 'viewThreadCount.ajax?f=BSYS.0416.viewThreadCount', reader: {type: 'json'}}
});

// 等待任务的答复是任务名的数组
function showWaitTasks(record) {
    Ext.Ajax.request({
        url: 'getWaitTask.ajax?f=BSYS.0416.getWaitTask',
        params: {threadName: record.get('name')},
        success: function (response) {
            Ext.create('Ext.window.Window', {
                title: '等待任务：' + record.get('chineseName'),
                width: 500,
                height: 400,
                modal: true,
                layout: 'fit',
                items: {
                    xtype: 'grid',
                    columns: [{text: '任务', dataIndex: 'task', flex: 1}],
                    store: Ext.create('Ext.data.ArrayStore', {fields: ['task'],
                        data: Ext.Array.map(Ext.decode(response.responseText), function (t) { return [t]; })})
                }
            }).show();
        }
    });
}

var poolGrid = Ext.create('Ext.grid.Panel', {
    title: '线程池',
    region: 'north',
    height: 200,
    split: true,
    store: poolStore,
    columns: [
        {text: '线程池', dataIndex: 'chineseName', width: 150},
        {text: '名称', dataIndex: 'name', width: 60},
        {text: '核心线程数', dataIndex: 'corePoolSize', flex: 1},
        {text: '最大线程数', dataIndex: 'maximumPoolSize', flex: 1},
        {text: '当前线程数', dataIndex: 'poolSize', flex: 1},
        {text: '活动线程数', dataIndex: 'activeCount', flex: 1},
        {text: '最多时线程数', dataIndex: 'largestPoolSize', flex: 1},
        {text: '任务数', dataIndex: 'taskCount', flex: 1},
        {text: '完成任务数', dataIndex: 'completedTaskCount', flex: 1},
        {text: '等待任务数', dataIndex: 'waitTaskCount', flex: 1}
    ],
    tbar: [{
        text: '刷新',
        handler: function () {
            poolStore.load();
        }
    }, Ext.apply($THREADMONITOR_TESTBUTTON, {
        handler: function () {
            Ext.Ajax.request({
                url: 'testThreadCount.ajax?f=BSYS.0416',
                success: function (response) {
                    Ext.Msg.alert('提示', '已加入测试任务：' + response.responseText);
                    poolStore.load();
                }
            });
        }
    }), {
        text: '查看等待任务',
        handler: function () {
            var record = poolGrid.getSelectionModel().getSelection()[0];
            if (record) {
                showWaitTasks(record);
            } else {
                Ext.Msg.alert('提示', '请选择一个线程池');
            }
        }
    }]
});

// 当前用户某日的线程（日期为空时后台取当天）
var dateField = Ext.create('Ext.form.field.Date', {
    fieldLabel: '日期',
    labelWidth: 40,
    width: 170,
    format: 'Y-m-d',
    value: new Date()
});

var threadStore = Ext.create('Ext.data.Store', {
    fields: ['THREAD_ID', 'LOG_TIME'],
    proxy: {type: 'ajax', url: 'getThreadIds.ajax?f=BSYS.0416.getThreadIds', reader: {type: 'json'}}
});

function loadThreads() {
    threadStore.load({params: {date: dateField.getSubmitValue()}});
}

// 线程的在线日志（分页）
var logStore = Ext.create('Ext.data.Store', {
    fields: ['logTime', 'logMsg'],
    pageSize: 50,
    proxy: {
        type: 'ajax',
        url: 'getOnlineListLog.ajax?f=BSYS.0416.getOnlineListLog',
        reader: {type: 'json', root: 'onlineLog', totalProperty: 'total'}
    }
});

var threadGrid = Ext.create('Ext.grid.Panel', {
    title: '我的线程',
    region: 'west',
    width: 380,
    split: true,
    store: threadStore,
    columns: [
        {text: '线程ID', dataIndex: 'THREAD_ID', flex: 1},
        {text: '开始时间', dataIndex: 'LOG_TIME', width: 140}
    ],
    tbar: [dateField, {text: '查询', handler: loadThreads}],
    listeners: {
        select: function (sm, record) {
            logStore.getProxy().extraParams = {date: dateField.getSubmitValue(), 'f.thread_id:eq': record.get('THREAD_ID')};
            logStore.loadPage(1);
        }
    }
});

var logGrid = Ext.create('Ext.grid.Panel', {
    title: '在线日志（选择左侧线程）',
    region: 'center',
    store: logStore,
    columns: [
        {text: '时间', dataIndex: 'logTime', width: 140},
        {text: '日志', dataIndex: 'logMsg', flex: 1, renderer: Ext.String.htmlEncode}
    ],
    bbar: Ext.create('Ext.toolbar.Paging', {store: logStore, displayInfo: true})
});

Ext.create('Ext.container.Viewport', {
    layout: 'border',
    items: [poolGrid, threadGrid, logGrid]
});

loadThreads();
