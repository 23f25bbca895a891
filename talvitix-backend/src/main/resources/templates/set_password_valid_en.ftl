<html>
<body>
<p>Your code to reset the password of ${email}:</p>
<p><b>${validCode}</b></p>
<p>The code is valid for 5 minutes.</p>
</body>
</html>
