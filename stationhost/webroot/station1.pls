[playlist]
NumberOfEntries=1
File1=http://127.0.0.1:8000/station1
Title1=Radio Uno
Length1=-1
Version=2
