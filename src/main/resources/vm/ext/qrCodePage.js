// 二维码生成：由文字或上传的文本文件生成二维码图片（每 1000 字一张），并显示图片
var imagePanel = Ext.create('Ext.panel.Panel', {
    region: 'center',
    title: '二维码',
    autoScroll: true,
    bodyPadding: 10,
    html: ''
});

function showImages(result) {
    var paths = (result.result && result.result.filePath) || [];
    var html = [];
    Ext.Array.each(paths, function (p) {
        var src = 'getQRCodeImageFile.do?f=BSYS.0418&filePath=' + encodeURIComponent(p);
        html.push('<div style="display:inline-block;margin:5px;text-align:center">'
            + '<img src="' + Ext.String.htmlEncode(src) + '" width="300" height="300"/><br/>'
            + Ext.String.htmlEncode(p) + '</div>');
    });
    imagePanel.update(html.join(''));
}

var form = Ext.create('Ext.form.Panel', {
    region: 'north',
    title: '生成二维码',
    height: 250,
    split: true,
    bodyPadding: 10,
    defaults: {anchor: '100%', labelWidth: 70},
    items: [{
        xtype: 'radiogroup',
        fieldLabel: '内容来源',
        width: 300,
        anchor: null,
        items: [
            {boxLabel: '文字', name: 'type', inputValue: 'text', checked: true},
            {boxLabel: '文件', name: 'type', inputValue: 'file'}
        ]
    }, {
        xtype: 'textarea',
        name: 'targetText',
        fieldLabel: '文字',
        height: 100
    }, {
        xtype: 'filefield',
        name: 'file',
        fieldLabel: '文件',
        buttonText: '选择文件...'
    }],
    buttons: [{
        text: '生成',
        handler: function () {
            var basic = form.getForm();
            var v = basic.getValues();
            if (v.type === 'file' && !basic.findField('file').getValue()) {
                Ext.Msg.alert('提示', '请选择文件（不超过 500KB）');
                return;
            }
            if (v.type !== 'file' && !v.targetText) {
                Ext.Msg.alert('提示', '请输入文字');
                return;
            }
            basic.submit({
                url: 'generateQRCode.ajax?f=BSYS.0418',
                waitMsg: '正在生成...',
                success: function (f, action) {
                    showImages(action.result);
                    Ext.Msg.alert('提示', action.result.msg);
                },
                failure: function (f, action) {
                    Ext.Msg.alert('提示', action.result ? action.result.msg : '生成失败');
                }
            });
        }
    }]
});

Ext.create('Ext.container.Viewport', {
    layout: 'border',
    items: [form, imagePanel]
});
