<#ftl encoding="UTF-8">
<html>
<body>
<p>您 (${email}) 的注册验证码:</p>
<p><b>${validCode}</b></p>
<p>验证码5分钟内有效。</p>
</body>
</html>
