// 线程监控：线程池的计数、等待任务，以及当前用户某日的线程与在线日志。
// 这些答复的键由后台的 Map 决定，表格的列按答复里出现的键生成。
function cellText(v) {
    if (v === null || v === undefined) {
        return '';
    }
    if (Ext.isArray(v)) {
        return v.length;
    }
    if (Ext.isObject(v)) {
        return Ext.String.htmlEncode(Ext.encode(v));
    }
    return Ext.String.htmlEncode(String(v));
}

function columnsOf(rows, firstKeys) {
    var keys = Ext.Array.clone(firstKeys || []);
    Ext.Array.each(rows, function (row) {
        Ext.Object.each(row, function (k) {
            Ext.Array.include(keys, k);
        });
    });
    return Ext.Array.map(keys, function (k) {
        return {text: k, flex: 1, minWidth: 90, sortable: false, renderer: function (v, meta, record) {
            return cellText(record.raw[k]);
        }};
    });
}

function fillGrid(grid, rows, firstKeys) {
    rows = Ext.Array.map(rows || [], function (row) {
        return Ext.isObject(row) ? row : {task: row};
    });
    grid.reconfigure(null, columnsOf(rows, firstKeys));
    grid.getStore().loadRawData(rows);
}

function localStore() {
    return Ext.create('Ext.data.Store', {fields: [], proxy: {type: 'memory', reader: {type: 'json'}}});
}

function loadInto(grid, url, params, firstKeys) {
    Ext.Ajax.request({
        url: url,
        params: params,
        success: function (response) {
            fillGrid(grid, Ext.decode(response.responseText), firstKeys);
        },
        failure: function (response) {
            Ext.Msg.alert('错误', '请求失败：' + response.status);
        }
    });
}

// 线程池
var poolGrid = Ext.create('Ext.grid.Panel', {
    title: '线程池',
    region: 'north',
    height: 200,
    split: true,
    store: localStore(),
    columns: [],
    tbar: [{
        text: '刷新',
        handler: function () {
            loadPools();
        }
    }, Ext.apply($THREADMONITOR_TESTBUTTON, {
        handler: function () {
            Ext.Ajax.request({
                url: 'testThreadCount.ajax?f=BSYS.0416',
                success: function (response) {
                    Ext.Msg.alert('提示', '已加入测试任务：' + Ext.String.htmlEncode(response.responseText));
                    loadPools();
                },
                failure: function (response) {
                    Ext.Msg.alert('错误', '请求失败：' + response.status);
                }
            });
        }
    }), {
        text: '查看等待任务',
        handler: function () {
            var record = poolGrid.getSelectionModel().getSelection()[0];
            if (!record) {
                Ext.Msg.alert('提示', '请选择一个线程池');
                return;
            }
            var waitGrid = Ext.create('Ext.grid.Panel', {store: localStore(), columns: []});
            Ext.create('Ext.window.Window', {
                title: '等待任务：' + Ext.String.htmlEncode(record.raw.chineseName || record.raw.name),
                width: 700,
                height: 400,
                modal: true,
                layout: 'fit',
                items: [waitGrid]
            }).show();
            loadInto(waitGrid, 'getWaitTask.ajax?f=BSYS.0416.getWaitTask', {threadName: record.raw.name});
        }
    }]
});

function loadPools() {
    loadInto(poolGrid, 'viewThreadCount.ajax?f=BSYS.0416.viewThreadCount', {}, ['chineseName', 'name']);
}

// 当前用户某日的线程
var dateField = Ext.create('Ext.form.field.Date', {
    fieldLabel: '日期',
    labelWidth: 40,
    width: 170,
    format: 'Y-m-d',
    value: new Date()
});

function dateValue() {
    return dateField.getValue() ? Ext.Date.format(dateField.getValue(), 'Y-m-d') : '';
}

function threadIdOf(record) {
    var raw = record.raw, found = null, first = null;
    Ext.Object.each(raw, function (k, v) {
        if (first === null) {
            first = v;
        }
        if (found === null && k.toLowerCase().replace('_', '') === 'threadid') {
            found = v;
        }
    });
    return found !== null ? found : first;
}

var threadGrid = Ext.create('Ext.grid.Panel', {
    title: '我的线程',
    region: 'west',
    width: 380,
    split: true,
    store: localStore(),
    columns: [],
    tbar: [dateField, {
        text: '查询',
        handler: function () {
            loadInto(threadGrid, 'getThreadIds.ajax?f=BSYS.0416.getThreadIds', {date: dateValue()});
        }
    }],
    listeners: {
        select: function (sm, record) {
            var store = logGrid.getStore();
            store.getProxy().extraParams = {date: dateValue(), 'f.thread_id:eq': threadIdOf(record)};
            store.loadPage(1);
        }
    }
});

// 线程的在线日志（分页）
var logStore = Ext.create('Ext.data.Store', {
    fields: [],
    pageSize: 50,
    proxy: {
        type: 'ajax',
        url: 'getOnlineListLog.ajax?f=BSYS.0416.getOnlineListLog',
        reader: {type: 'json', root: 'onlineLog', totalProperty: 'total'}
    },
    listeners: {
        load: function (store, records) {
            if (records && records.length > 0) {
                logGrid.reconfigure(null, columnsOf(Ext.Array.pluck(records, 'raw')));
            }
        }
    }
});

var logGrid = Ext.create('Ext.grid.Panel', {
    title: '在线日志（选择左侧线程）',
    region: 'center',
    store: logStore,
    columns: [],
    bbar: Ext.create('Ext.toolbar.Paging', {store: logStore, displayInfo: true})
});

Ext.create('Ext.container.Viewport', {
    layout: 'border',
    items: [poolGrid, threadGrid, logGrid]
});

loadPools();
loadInto(threadGrid, 'getThreadIds.ajax?f=BSYS.0416.getThreadIds', {date: dateValue()});
