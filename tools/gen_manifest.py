#!/usr/bin/env python3
"""Writes src/main/AndroidManifest.xml: every Activity, Service and Receiver class of src/main/java
that is the build copy per shared/analysis/duplicates.md. Run from the repository root:
python3 tools/gen_manifest.py ../../shared/analysis/duplicates.md"""
import os, re, sys

ROOT = os.getcwd()
JAVA = os.path.join(ROOT, 'src/main/java')
DUPS = sys.argv[1] if len(sys.argv) > 1 else '/work/shared/analysis/duplicates.md'

dropped = set()
for line in open(DUPS):
    m = re.match(r'- ([\w$]+): (.*?) => BUILD ([\w.]+)', line)
    if not m or 'KEEP BOTH' in line:
        continue
    name, copies, build = m.groups()
    for pkg in re.findall(r'(?:^|\| )([\w.]+)\(', copies):
        if pkg != build:
            dropped.add('com.ralvodor.%s.%s' % (pkg, name))

TOKENS = re.compile(r'"(?:\\.|[^"\\\n])*"|\'(?:\\.|[^\'\\\n])*\'|/\*.*?\*/|//[^\n]*', re.S)
info = {}   # full name -> (extends full, abstract, text)
for d, _, fs in os.walk(JAVA):
    for f in fs:
        if not f.endswith('.java') or '$' in f:
            continue
        t = TOKENS.sub(lambda m: m.group(0) if m.group(0)[0] in '"\'' else '', open(os.path.join(d, f), errors='replace').read())
        pkg = re.search(r'^\s*package\s+([\w.]+)\s*;', t, re.M)
        pkg = pkg.group(1) if pkg else ''
        top = f[:-5]
        m = re.search(r'^\s*((?:public\s+|abstract\s+|final\s+)*)class\s+' + re.escape(top)
                      + r'\b(?:\s*<[^{]*?>)?\s+extends\s+([\w.]+)', t, re.M)
        if not m:
            continue
        ext = m.group(2)
        imports = dict((i.split('.')[-1], i) for i in re.findall(r'^\s*import\s+([\w.]+)\s*;', t, re.M))
        if '.' not in ext:
            ext = imports.get(ext, pkg + '.' + ext)
        info[pkg + '.' + top] = (ext, 'abstract' in m.group(1), t)

KINDS = {'activity': ('android.app.Activity', 'android.support.v4.app.FragmentActivity', 'android.app.ListActivity',
                      'android.app.TabActivity', 'android.preference.PreferenceActivity',
                      'android.support.v7.app.AppCompatActivity', 'android.app.ActivityGroup'),
         'service': ('android.app.Service', 'android.app.IntentService'),
         'receiver': ('android.content.BroadcastReceiver',)}

def kind(name, seen=()):
    if name in seen:
        return None
    for k, bases in KINDS.items():
        if name in bases:
            return k
    if name in info:
        return kind(info[name][0], seen + (name,))
    simple = name.split('.')[-1]   # a base class no source holds yet: judged by its name
    if name not in info:
        if re.search(r'Activity|Aty$|Act$', simple):
            return 'activity'
        if simple.endswith('Service'):
            return 'service'
        if simple.endswith('Receiver'):
            return 'receiver'
    return None

comps = {'activity': [], 'service': [], 'receiver': []}
for name, (ext, abstract, t) in sorted(info.items()):
    if abstract or name in dropped:
        continue
    k = kind(name)
    if k:
        comps[k].append(name)

START = {'com.ralvodor.teacher.activity.WelcomeActivity', 'com.ralvodor.teacher.activity.LinkActivity'}
out = ['''<?xml version="1.0" encoding="utf-8"?>
<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="com.ralvodor.teacher"
    android:versionCode="1" android:versionName="1.0">
    <uses-sdk android:minSdkVersion="21" android:targetSdkVersion="34" />
    <uses-permission android:name="android.permission.INTERNET" />
    <uses-permission android:name="android.permission.ACCESS_NETWORK_STATE" />
    <application android:name="com.ralvodor.teacher.activity.MyApplication" android:label="@string/app_name"
        android:icon="@mipmap/ic_launcher" android:theme="@style/AppTheme" android:allowBackup="false">
        <activity android:name="com.ralvodor.teacher.activity.WelcomeActivity" android:exported="true">
            <intent-filter>
                <action android:name="android.intent.action.MAIN" />
                <category android:name="android.intent.category.LAUNCHER" />
            </intent-filter>
        </activity>
        <activity android:name="com.ralvodor.teacher.activity.LinkActivity" android:exported="true"
            android:theme="@style/AppTheme.Translucent">
            <intent-filter>
                <action android:name="android.intent.action.VIEW" />
                <category android:name="android.intent.category.DEFAULT" />
                <category android:name="android.intent.category.BROWSABLE" />
                <data android:scheme="ikidsapp" />
                <data android:scheme="ikidsappt" />
            </intent-filter>
        </activity>
''']
for name in comps['activity']:
    if name in START:
        continue
    theme = ''
    # bridges and dialogs, and overlays that make the status bar translucent, show what lies beneath
    if re.search(r'Bridge|Dialog|Transparent|Translucent', name.split('.')[-1]) or re.search(
            r'setStatusBarRescoure\s*\(\s*[\w.]*R\.color\.translucent\s*\)', info[name][2]):
        theme = ' android:theme="@style/AppTheme.Translucent"'
    out.append('        <activity android:name="%s"%s />\n' % (name, theme))
for name in comps['service']:
    out.append('        <service android:name="%s" android:exported="false" />\n' % name)
# actions a receiver handles that no code registers it for at run time
RECEIVER_ACTIONS = {'com.ralvodor.broadcast_receiver.WifiReceiver': (
    'android.net.wifi.RSSI_CHANGED', 'android.net.wifi.STATE_CHANGE', 'android.net.wifi.WIFI_STATE_CHANGED')}
for name in comps['receiver']:
    actions = RECEIVER_ACTIONS.get(name)
    if actions:
        out.append('        <receiver android:name="%s" android:exported="true">\n            <intent-filter>\n' % name)
        out.extend('                <action android:name="%s" />\n' % a for a in actions)
        out.append('            </intent-filter>\n        </receiver>\n')
    else:
        out.append('        <receiver android:name="%s" android:exported="false" />\n' % name)
out.append('    </application>\n</manifest>\n')
open(os.path.join(ROOT, 'src/main/AndroidManifest.xml'), 'w').write(''.join(out))
print({k: len(v) for k, v in comps.items()}, 'dropped copies', len(dropped))
