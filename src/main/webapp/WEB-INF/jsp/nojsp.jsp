<%@ page language="java" contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" isELIgnored="false"%>
<%-- An ExtJS page that runs the script in the model attribute content --%>
<!DOCTYPE html>
<html>
<head>
<meta http-equiv="Content-Type" content="text/html; charset=UTF-8">
<link rel="stylesheet" type="text/css" href="<%=request.getContextPath()%>/webjars/extjs/4.2.1.883/resources/css/ext-all.css">
<script type="text/javascript" src="<%=request.getContextPath()%>/webjars/extjs/4.2.1.883/ext-all.js"></script>
<script type="text/javascript">
Ext.onReady(function () {
${content}
});
</script>
</head>
<body>
</body>
</html>
