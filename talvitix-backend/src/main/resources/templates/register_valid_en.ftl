<html>
<body>
<p>Your registration code for ${email}:</p>
<p><b>${validCode}</b></p>
<p>The code is valid for 5 minutes.</p>
</body>
</html>
